// Stand-in for Paper's org.bukkit.event.inventory.InventoryClickEvent (only what Vigil calls).
package org.bukkit.event.inventory;

import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) { super(view); this.rawSlot = rawSlot; this.click = click; }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public Inventory getClickedInventory() { return transaction.getInventory(rawSlot); }
}
