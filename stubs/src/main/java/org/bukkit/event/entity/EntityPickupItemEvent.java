// Stand-in for Paper's org.bukkit.event.entity.EntityPickupItemEvent (only what Vigil calls).
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;

public class EntityPickupItemEvent extends EntityEvent implements Cancellable {
    private boolean cancel;

    /**
     * Drops item and remaining; Bukkit keeps both.
     */
    public EntityPickupItemEvent(LivingEntity entity, Item item, int remaining) { super(entity); }
    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
