// Stand-in for Paper's org.bukkit.event.player.PlayerSwapHandItemsEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;

    /**
     * Both items are dropped here, unlike Paper, which returns them from getMainHandItem and
     * getOffHandItem.
     */
    public PlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) { super(player); }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
