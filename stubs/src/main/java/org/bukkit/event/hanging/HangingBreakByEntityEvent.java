// Stand-in for Paper's org.bukkit.event.hanging.HangingBreakByEntityEvent (only what Vigil calls).
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.*;

public class HangingBreakByEntityEvent extends Event implements Cancellable {
    private final Entity remover;
    private boolean cancel;

    /**
     * Drops hanging; Bukkit returns it from getEntity.
     */
    public HangingBreakByEntityEvent(Entity hanging, Entity remover) { this.remover = remover; }
    public Entity getRemover() { return remover; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
