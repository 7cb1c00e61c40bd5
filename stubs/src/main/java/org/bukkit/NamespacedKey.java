// Stand-in for Paper's org.bukkit.NamespacedKey (only what Vigil calls).
package org.bukkit;

import java.util.Locale;
import net.kyori.adventure.key.Key;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey implements Key {
    public static final String MINECRAFT = "minecraft";
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        if (namespace.isEmpty() || key.isEmpty() || !Key.parseableNamespace(namespace) || !Key.parseableValue(key)) throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        this.namespace = namespace;
        this.key = key;
    }

    /**
     * Lowercases only the plugin name, so a capitalized key throws; Bukkit lowercases the key too.
     */
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }
    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    public static NamespacedKey fromString(String s) {
        // Empty input yields null; Bukkit throws IllegalArgumentException.
        int i = s.indexOf(':');
        try {
            return i < 0 ? minecraft(s) : new NamespacedKey(i == 0 ? MINECRAFT : s.substring(0, i), s.substring(i + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getKey() { return key; }
    public String namespace() { return namespace; }
    public String value() { return key; }
    public String asString() { return namespace + ":" + key; }
    public String toString() { return asString(); }
    public boolean equals(Object o) { return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key); }
    public int hashCode() { return 31 * namespace.hashCode() + key.hashCode(); }
}
