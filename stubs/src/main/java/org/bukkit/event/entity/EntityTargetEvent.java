// Stand-in for Paper's org.bukkit.event.entity.EntityTargetEvent (only what Vigil calls).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityTargetEvent extends EntityEvent implements Cancellable {
    private final Entity target;
    private boolean cancel;

    public EntityTargetEvent(Entity entity, Entity target) { super(entity); this.target = target; }
    public Entity getTarget() { return target; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
