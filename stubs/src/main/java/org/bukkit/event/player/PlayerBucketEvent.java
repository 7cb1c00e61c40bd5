// Stand-in for Paper's org.bukkit.event.player.PlayerBucketEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;

    /**
     * Block and bucket are dropped here, unlike Paper, which keeps them for getBlock and
     * getBucket.
     */
    public PlayerBucketEvent(Player who, Block block, Material bucket) { super(who); }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
