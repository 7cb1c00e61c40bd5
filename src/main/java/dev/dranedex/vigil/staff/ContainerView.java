package dev.dranedex.vigil.staff;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * A look into a container that leaves it untouched: a copy of its contents. StaffGuard cancels every
 * click in it.
 */
public final class ContainerView implements InventoryHolder {

    private Inventory inventory;

    private ContainerView() {
    }

    public static void open(Player viewer, Inventory source, Component title) {
        ContainerView view = new ContainerView();
        int size = Math.max(9, (source.getSize() + 8) / 9 * 9);
        view.inventory = Bukkit.createInventory(view, size, title);
        view.inventory.setContents(source.getContents());
        viewer.openInventory(view.inventory);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return this.inventory;
    }
}
