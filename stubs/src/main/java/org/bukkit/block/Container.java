// Stand-in for Paper's org.bukkit.block.Container (only what Vigil calls).
package org.bukkit.block;

import org.bukkit.inventory.*;

public interface Container extends BlockState, InventoryHolder {
    Inventory getInventory();
}
