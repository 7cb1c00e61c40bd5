// Stand-in for Paper's org.bukkit.inventory.Inventory (only what Vigil calls).
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    int firstEmpty();
    boolean isEmpty();
    void clear();
    InventoryHolder getHolder(boolean useSnapshot);
}
