// Stand-in for Paper's org.bukkit.event.player.PlayerItemConsumeEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;

    /**
     * Item and hand are dropped here, unlike Paper, which returns them from getItem and getHand.
     */
    public PlayerItemConsumeEvent(Player player, ItemStack item, EquipmentSlot hand) { super(player); }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
