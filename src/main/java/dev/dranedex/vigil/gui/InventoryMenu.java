package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.platform.Tasks;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A read-only copy of a player's inventory: storage in the top three rows, the
 * hotbar below, then armour, offhand and the way into the live inventory.
 */
public final class InventoryMenu extends Menu {

	private final Player target;
	private final @Nullable Runnable back;
	private ItemStack[] items = new ItemStack[0];

	public InventoryMenu(Vigil plugin, Player viewer, Player target, @Nullable Runnable back) {
		super(plugin, viewer);
		this.target = target;
		this.back = back;
	}

	/** Copies the items on the target's thread, then opens on the viewer's. */
	@Override public void open() {
		if (!target.isOnline()) {
			gone();
			return;
		}
		Tasks.on(plugin, target, () -> {
			ItemStack[] contents = target.getInventory().getContents();
			items = new ItemStack[contents.length];
			for (int i = 0; i < contents.length; i++)
				if (contents[i] != null && !contents[i].isEmpty()) items[i] = contents[i].clone();
			Tasks.on(plugin, viewer, super::open);
		});
	}

	@Override protected int rows() { return 6; }

	@Override protected Component title() {
		return m.get(lang, "inv.title-copy", Messages.text("player", target.getName()));
	}

	@Override protected @Nullable Runnable back() { return back; }

	@Override protected void draw() {
		// contents: 0-8 hotbar, 9-35 storage, 36-39 boots to helmet, 40 offhand
		for (int i = 0; i < items.length && i <= 40; i++)
			if (items[i] != null) set(i < 9 ? 27 + i : i < 36 ? i - 9 : i < 40 ? 75 - i : 40, items[i]);

		set(43, button(Material.CHEST, "inv.live", Messages.text("player", target.getName())), click -> {
			if (!target.isOnline()) { gone(); return; }
			click();
			plugin.inspector().inventory(viewer, target);
		});
	}

	private void gone() {
		error();
		viewer.closeInventory();
		m.send(viewer, "chat.unknown-player", Messages.text("name", target.getName()));
	}
}
