// Stand-in for Paper's org.bukkit.event.entity.FoodLevelChangeEvent (only what Vigil calls).
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;

public class FoodLevelChangeEvent extends EntityEvent implements Cancellable {
    private boolean cancel;

    /**
     * Drops level; Bukkit returns it from getFoodLevel.
     */
    public FoodLevelChangeEvent(HumanEntity what, int level) { super(what); }
    public HumanEntity getEntity() { return (HumanEntity) entity; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
