// Stand-in for Paper's org.bukkit.entity.LivingEntity (only what Vigil calls).
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.potion.*;

public interface LivingEntity extends Entity {
    Location getEyeLocation();
    Block getTargetBlockExact(int maxDistance);
    Collection<PotionEffect> getActivePotionEffects();
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
    void setCollidable(boolean collidable);
}
