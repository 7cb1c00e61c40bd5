// Stand-in for Paper's org.bukkit.event.inventory.InventoryDragEvent (only what Vigil calls).
package org.bukkit.event.inventory;

import java.util.Set;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) { super(view); this.rawSlots = Set.copyOf(rawSlots); }
    public Set<Integer> getRawSlots() { return rawSlots; }
}
