// Stand-in for Paper's org.bukkit.event.block.BlockReceiveGameEvent (only what Vigil calls).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class BlockReceiveGameEvent extends BlockEvent implements Cancellable {
    private final Entity entity;
    private boolean cancel;

    public BlockReceiveGameEvent(Block block, Entity entity) { super(block); this.entity = entity; }
    public Entity getEntity() { return entity; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
