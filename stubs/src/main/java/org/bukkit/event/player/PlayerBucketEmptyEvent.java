// Stand-in for Paper's org.bukkit.event.player.PlayerBucketEmptyEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketEmptyEvent extends PlayerBucketEvent {
    public PlayerBucketEmptyEvent(Player who, Block block, Material bucket) { super(who, block, bucket); }
}
