// Stand-in for Paper's org.bukkit.event.player.PlayerPickupArrowEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;

public class PlayerPickupArrowEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;

    /**
     * The item is dropped here, unlike Paper, which returns it from getItem.
     */
    public PlayerPickupArrowEvent(Player player, Item item) { super(player); }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
