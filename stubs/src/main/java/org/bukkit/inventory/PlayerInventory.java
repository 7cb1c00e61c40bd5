// Stand-in for Paper's org.bukkit.inventory.PlayerInventory (only what Vigil calls).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    void setItemInOffHand(ItemStack item);
    void setItem(EquipmentSlot slot, ItemStack item);
    int getHeldItemSlot();
    void setHeldItemSlot(int slot);
}
