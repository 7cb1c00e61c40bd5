// Stand-in for Paper's org.bukkit.inventory.InventoryView (only what Vigil calls).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    Inventory getInventory(int rawSlot);
    int convertSlot(int rawSlot);
    int countSlots();
    ItemStack getItem(int rawSlot);
    void setItem(int rawSlot, ItemStack item);
    ItemStack getCursor();
    void setCursor(ItemStack item);
    Component title();
    void setTitle(String title);
}
