// Stand-in for Paper's org.bukkit.block.BlockState (only what Vigil calls).
package org.bukkit.block;

public interface BlockState {
}
