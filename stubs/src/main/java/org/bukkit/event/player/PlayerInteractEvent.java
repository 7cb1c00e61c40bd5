// Stand-in for Paper's org.bukkit.event.player.PlayerInteractEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.*;

// As Bukkit: a click without a block starts out denied, so it reads as cancelled.
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private final EquipmentSlot hand;
    private Result useBlock, useItem;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clicked, EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.item = item;
        this.clicked = clicked;
        this.hand = hand;
        this.useBlock = clicked == null ? Result.DENY : Result.ALLOW;
        this.useItem = item == null ? Result.DENY : Result.DEFAULT;
    }

    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return clicked; }
    public EquipmentSlot getHand() { return hand; }
    public void setUseInteractedBlock(Result use) { useBlock = use; }
    public void setUseItemInHand(Result use) { useItem = use; }
    public boolean isCancelled() { return useBlock == Result.DENY; }
    public void setCancelled(boolean cancel) {
        useBlock = cancel ? Result.DENY : useBlock == Result.DENY ? Result.DEFAULT : useBlock;
        useItem = cancel ? Result.DENY : useItem == Result.DENY ? Result.DEFAULT : useItem;
    }
}
