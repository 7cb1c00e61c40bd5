// Stand-in for Paper's org.bukkit.event.player.PlayerBucketFillEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketFillEvent extends PlayerBucketEvent {
    public PlayerBucketFillEvent(Player who, Block block, Material bucket) { super(who, block, bucket); }
}
