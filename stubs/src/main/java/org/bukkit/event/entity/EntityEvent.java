// Stand-in for Paper's org.bukkit.event.entity.EntityEvent (only what Vigil calls).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {
    protected Entity entity;

    public EntityEvent(Entity what) { entity = what; }
    public Entity getEntity() { return entity; }
}
