// Stand-in for Paper's org.bukkit.event.entity.EntityDamageEvent (only what Vigil calls).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private boolean cancel;

    /**
     * Drops cause and damage; Bukkit keeps both.
     */
    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) { super(damagee); }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
    public enum DamageCause { ENTITY_ATTACK, FALL }
}
