// Stand-in for Paper's org.bukkit.inventory.InventoryHolder (only what Vigil calls).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
