// Stand-in for Paper's org.bukkit.util.RayTraceResult (only what Vigil calls).
package org.bukkit.util;

import org.bukkit.block.*;
import org.bukkit.entity.Entity;

public final class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;
    private final BlockFace hitBlockFace;
    private final Entity hitEntity;

    private RayTraceResult(Vector at, Block block, BlockFace face, Entity entity) { hitPosition = at.clone(); hitBlock = block; hitBlockFace = face; hitEntity = entity; }
    public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) { this(hitPosition, hitBlock, hitBlockFace, null); }
    public RayTraceResult(Vector hitPosition, Entity hitEntity) { this(hitPosition, null, null, hitEntity); }
    public Vector getHitPosition() { return hitPosition.clone(); }
    public Block getHitBlock() { return hitBlock; }
    public BlockFace getHitBlockFace() { return hitBlockFace; }
    public Entity getHitEntity() { return hitEntity; }
}
