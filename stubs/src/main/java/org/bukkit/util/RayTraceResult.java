// Stand-in for Paper's org.bukkit.util.RayTraceResult (only what Vigil calls).
package org.bukkit.util;

import org.bukkit.block.*;
import org.bukkit.entity.Entity;

public final class RayTraceResult {
    private final Block hitBlock;
    private final Entity hitEntity;

    /**
     * The hit position and block face are dropped here, unlike Bukkit, which keeps both in the
     * result.
     */
    private RayTraceResult(Vector at, Block block, BlockFace face, Entity entity) { hitBlock = block; hitEntity = entity; }
    public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) { this(hitPosition, hitBlock, hitBlockFace, null); }
    public RayTraceResult(Vector hitPosition, Entity hitEntity) { this(hitPosition, null, null, hitEntity); }
    public Block getHitBlock() { return hitBlock; }
    public Entity getHitEntity() { return hitEntity; }
}
