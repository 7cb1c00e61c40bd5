// Stand-in for Paper's org.bukkit.event.player.PlayerBucketEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {
    private final Block block;
    private final Material bucket;
    private boolean cancel;

    public PlayerBucketEvent(Player who, Block block, Material bucket) { super(who); this.block = block; this.bucket = bucket; }
    public Block getBlock() { return block; }
    public Material getBucket() { return bucket; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
