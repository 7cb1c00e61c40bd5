// Stand-in for Paper's org.bukkit.block.Block (only what Vigil calls).
package org.bukkit.block;

import org.bukkit.*;

public interface Block {
    Material getType();
    void setType(Material type);
    BlockState getState(boolean useSnapshot);
    World getWorld();
    int getY();
    Location getLocation();
    boolean isPassable();
    Block getRelative(int modX, int modY, int modZ);
    default Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
}
