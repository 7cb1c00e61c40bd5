// Stand-in for Paper's org.bukkit.block.BlockState (only what Vigil calls).
package org.bukkit.block;

import org.bukkit.*;

public interface BlockState {
    Material getType();
    Block getBlock();
    Location getLocation();
}
