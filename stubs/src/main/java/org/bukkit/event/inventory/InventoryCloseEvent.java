// Stand-in for Paper's org.bukkit.event.inventory.InventoryCloseEvent (only what Vigil calls).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView transaction) { super(transaction); }
    public HumanEntity getPlayer() { return transaction.getPlayer(); }
}
