// Stand-in for Paper's org.bukkit.Registry (only what Vigil calls).
package org.bukkit;

import org.bukkit.potion.PotionEffectType;

public interface Registry<T> {
    Registry<PotionEffectType> EFFECT = PotionEffectType::getByKey;
    T get(NamespacedKey key);
}
