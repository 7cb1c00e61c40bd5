// Stand-in for Paper's org.bukkit.inventory.InventoryView (only what Vigil calls).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    Inventory getInventory(int rawSlot);
    int countSlots();
    ItemStack getItem(int rawSlot);
    void setItem(int rawSlot, ItemStack item);
    ItemStack getCursor();
    void setCursor(ItemStack item);
    void setTitle(String title);
}
