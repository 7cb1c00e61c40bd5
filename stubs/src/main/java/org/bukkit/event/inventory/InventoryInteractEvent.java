// Stand-in for Paper's org.bukkit.event.inventory.InventoryInteractEvent (only what Vigil calls).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private Result result = Result.DEFAULT;

    public InventoryInteractEvent(InventoryView transaction) { super(transaction); }
    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
    public boolean isCancelled() { return result == Result.DENY; }
    public void setCancelled(boolean cancel) { result = cancel ? Result.DENY : Result.ALLOW; }
}
