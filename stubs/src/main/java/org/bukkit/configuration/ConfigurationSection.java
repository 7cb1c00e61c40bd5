// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection (only what Vigil calls).
package org.bukkit.configuration;

import java.util.*;

import org.jetbrains.annotations.Nullable;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    /** The value here, or def when this section lacks the path (the defaults are not read). */
    @Nullable Object get(String path, @Nullable Object def);
    void set(String path, @Nullable Object value);
    ConfigurationSection createSection(String path);
    @Nullable ConfigurationSection getDefaultSection();
    List<String> getComments(String path);
    List<String> getInlineComments(String path);
    void setComments(String path, @Nullable List<String> comments);
    void setInlineComments(String path, @Nullable List<String> comments);

    private @Nullable Object dflt(String path) {
        ConfigurationSection d = getDefaultSection();
        return d == null ? null : d.get(path);
    }

    default @Nullable Object get(String path) { return get(path, dflt(path)); }
    default boolean contains(String path) { return get(path) != null; }
    default boolean contains(String path, boolean ignoreDefault) { return (ignoreDefault ? get(path, null) : get(path)) != null; }
    default boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    /**
     * When only the defaults hold a section at this path, this returns that defaults section
     * itself, whereas Bukkit creates a new empty section at the path in this configuration.
     */
    default @Nullable ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }
    default @Nullable String getString(String path) { return getString(path, Objects.toString(dflt(path), null)); }
    /**
     * A section or list value gives def here, whereas Bukkit returns the toString() of any
     * non-null value.
     */
    default @Nullable String getString(String path, @Nullable String def) {
        Object v = get(path, def);
        return v == null || v instanceof ConfigurationSection || v instanceof List ? def : v.toString();
    }
    default int getInt(String path) { return getInt(path, dflt(path) instanceof Number n ? n.intValue() : 0); }
    default int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    default boolean getBoolean(String path) { return getBoolean(path, dflt(path) instanceof Boolean b && b); }
    default boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }
    default @Nullable List<?> getList(String path) { return getList(path, dflt(path) instanceof List<?> l ? l : null); }
    default @Nullable List<?> getList(String path, @Nullable List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }
    default List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        for (Object o : list == null ? List.of() : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        }
        return out;
    }
}
