// Stand-in for Paper's org.bukkit.potion.PotionEffectType (only what Vigil calls).
package org.bukkit.potion;

import java.util.*;
import org.bukkit.NamespacedKey;

public class PotionEffectType {
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new HashMap<>();
    /**
     * Only these two effect types exist here, so getByKey returns null for every other effect key
     * Paper knows.
     */
    public static final PotionEffectType SPEED = of("speed"), NIGHT_VISION = of("night_vision");
    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) { this.key = key; }
    private static PotionEffectType of(String name) { PotionEffectType t = new PotionEffectType(NamespacedKey.minecraft(name)); BY_KEY.put(t.key, t); return t; }
    public NamespacedKey getKey() { return key; }
    public static PotionEffectType getByKey(NamespacedKey key) { return BY_KEY.get(key); }
    public String toString() { return key.toString(); }
}
