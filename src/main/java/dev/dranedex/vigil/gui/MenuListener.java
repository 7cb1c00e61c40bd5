package dev.dranedex.vigil.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/** Nothing moves in a menu: every click and drag is cancelled, clicks go to the menu. */
public final class MenuListener implements Listener {

	public MenuListener(Items items) { // the menus make their own items
	}

	// Late, so no earlier listener can let an item out.
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onClick(InventoryClickEvent event) {
		if (!(event.getView().getTopInventory().getHolder(false) instanceof Menu menu)) return;
		event.setCancelled(true);
		int slot = event.getRawSlot();
		// The second half of a double click would act twice.
		if (slot >= 0 && slot < menu.getInventory().getSize() && event.getClick() != ClickType.DOUBLE_CLICK)
			menu.press(slot, event.getClick());
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDrag(InventoryDragEvent event) {
		if (event.getView().getTopInventory().getHolder(false) instanceof Menu) event.setCancelled(true);
	}
}
