// Stand-in for Paper's org.bukkit.potion.PotionEffectType (only what Vigil calls).
package org.bukkit.potion;

import java.util.*;
import org.bukkit.NamespacedKey;

public class PotionEffectType {
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new HashMap<>();
    public static final PotionEffectType SPEED = of("speed"), SLOWNESS = of("slowness"), HASTE = of("haste"), STRENGTH = of("strength"),
            JUMP_BOOST = of("jump_boost"), REGENERATION = of("regeneration"), RESISTANCE = of("resistance"), FIRE_RESISTANCE = of("fire_resistance"),
            WATER_BREATHING = of("water_breathing"), INVISIBILITY = of("invisibility"), NIGHT_VISION = of("night_vision"), GLOWING = of("glowing");
    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) { this.key = key; }
    private static PotionEffectType of(String name) { PotionEffectType t = new PotionEffectType(NamespacedKey.minecraft(name)); BY_KEY.put(t.key, t); return t; }
    public NamespacedKey getKey() { return key; }
    public static PotionEffectType getByKey(NamespacedKey key) { return BY_KEY.get(key); }
    public String toString() { return key.toString(); }
}
