package dev.dranedex.vigil.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The problems found while reading the plugin's files, in the order they were found.
 * Each names its place, a message key and the values that message shows.
 */
public final class Problems {

    public record Problem(String where, String key, Map<String, String> args) {
    }

    private final List<Problem> all = Collections.synchronizedList(new ArrayList<>());

    /** @param args name/value pairs */
    public void add(String where, String key, String... args) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            map.put(args[i], args[i + 1]);
        }
        all.add(new Problem(where, key, Collections.unmodifiableMap(map)));
    }

    public boolean isEmpty() {
        return all.isEmpty();
    }

    public int size() {
        return all.size();
    }

    public List<Problem> all() {
        synchronized (all) {
            return List.copyOf(all);
        }
    }
}
