// Stand-in for Bukkit's org.bukkit.configuration.MemorySection (only what Vigil calls).
package org.bukkit.configuration;

import java.util.*;

import org.jetbrains.annotations.Nullable;

/**
 * Stores values in nested sections whose paths are always split on '.', whereas Bukkit reads the
 * separator from the root configuration's options, which this stub does not have.
 */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final Map<String, List<String>> comments = new HashMap<>(), inline = new HashMap<>();
    private final Configuration root;
    private final String fullPath;

    protected MemorySection() {
        root = (Configuration) this;
        fullPath = "";
    }

    private MemorySection(MemorySection parent, String key) {
        root = parent.root;
        fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
    }

    // The section holding the path's last key, or null (intermediate sections made when create).
    private @Nullable MemorySection holder(String path, boolean create) {
        MemorySection s = this;
        for (int i; (i = path.indexOf('.')) >= 0; path = path.substring(i + 1)) {
            String key = path.substring(0, i);
            if (s.map.get(key) instanceof MemorySection next) s = next;
            else if (create) s = s.make(key);
            else return null;
        }
        return s;
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    private MemorySection make(String key) {
        MemorySection s = new MemorySection(this, key);
        map.put(key, s);
        return s;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            out.add(k);
            if (deep && v instanceof MemorySection s) s.getKeys(true).forEach(sub -> out.add(k + "." + sub));
        });
        return out;
    }

    @Override
    public @Nullable Object get(String path, @Nullable Object def) {
        MemorySection s = holder(path, false);
        Object v = s == null ? null : s.map.get(last(path));
        return v == null ? def : v;
    }

    @Override
    public void set(String path, @Nullable Object value) {
        MemorySection s = holder(path, value != null);
        String key = last(path);
        if (s == null) return;
        if (value == null) {
            s.map.remove(key);
            s.comments.remove(key);
            s.inline.remove(key);
        } else if (value instanceof Map<?, ?> m) {
            MemorySection section = s.make(key);
            m.forEach((k, v) -> section.set(String.valueOf(k), v));
        } else {
            s.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) { return holder(path, true).make(last(path)); }

    @Override
    public @Nullable ConfigurationSection getDefaultSection() {
        Configuration d = root.getDefaults();
        return d == null || fullPath.isEmpty() ? d : d.getConfigurationSection(fullPath);
    }

    private List<String> notes(boolean inLine, String path) {
        MemorySection s = holder(path, false);
        List<String> c = s == null ? null : (inLine ? s.inline : s.comments).get(last(path));
        return c == null ? List.of() : new ArrayList<>(c);
    }

    // Comments only attach to a path that exists; a null line is a blank line.
    private void notes(boolean inLine, String path, @Nullable List<String> lines) {
        MemorySection s = holder(path, false);
        if (s != null && s.map.containsKey(last(path))) {
            (inLine ? s.inline : s.comments).put(last(path), lines == null ? List.of() : new ArrayList<>(lines));
        }
    }

    @Override public List<String> getComments(String path) { return notes(false, path); }
    @Override public List<String> getInlineComments(String path) { return notes(true, path); }
    @Override public void setComments(String path, @Nullable List<String> lines) { notes(false, path, lines); }
    @Override public void setInlineComments(String path, @Nullable List<String> lines) { notes(true, path, lines); }
}
