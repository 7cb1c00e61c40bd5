// Stand-in for Paper's org.bukkit.event.entity.EntityDeathEvent (only what Vigil calls).
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent {
    private final List<ItemStack> drops;

    public EntityDeathEvent(LivingEntity what, List<ItemStack> drops, int droppedExp) { super(what); this.drops = drops; }
    public List<ItemStack> getDrops() { return drops; }
    /**
     * Empty here; Bukkit stores the experience to drop.
     */
    public void setDroppedExp(int exp) { }
}
