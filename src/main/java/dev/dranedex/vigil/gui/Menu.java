package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.VigilState;
import dev.dranedex.vigil.message.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A chest menu of Vigil's: items with a click handler per slot, a back button
 * and page arrows in the bottom row. MenuListener keeps every item in place.
 */
public abstract class Menu implements InventoryHolder {

	protected final Vigil plugin;
	protected final Player viewer;
	protected final VigilState state;
	protected final Messages m;
	protected final String lang;

	private final Map<Integer, Consumer<ClickType>> actions = new HashMap<>();
	private Inventory inventory;

	protected Menu(Vigil plugin, Player viewer) {
		this.plugin = plugin;
		this.viewer = viewer;
		this.state = plugin.state();
		this.m = state.messages();
		this.lang = m.language(viewer);
	}

	protected abstract int rows();

	protected abstract Component title();

	protected abstract void draw();

	/** Where the back button leads; null for no back button. */
	protected @Nullable Runnable back() { return null; }

	public void open() {
		inventory = Bukkit.createInventory(this, rows() * 9, title());
		fill();
		viewer.openInventory(inventory);
	}

	private void fill() {
		draw();
		Runnable back = back();
		if (back != null)
			set(inventory.getSize() - 5, plugin.items().button(Material.OAK_DOOR, m.itemKey(lang, "menu.back"), List.of()),
				click -> { click(); back.run(); });
	}

	/** Clears the menu and draws it again in the same inventory. */
	protected void redraw() {
		inventory.clear();
		actions.clear();
		fill();
	}

	/** True while this menu is the viewer's open inventory. */
	protected boolean showing() {
		return viewer.getOpenInventory().getTopInventory().getHolder(false) == this;
	}

	@Override public Inventory getInventory() { return inventory; }

	protected void set(int slot, ItemStack item) {
		inventory.setItem(slot, item);
		actions.remove(slot);
	}

	protected void set(int slot, ItemStack item, Consumer<ClickType> action) {
		inventory.setItem(slot, item);
		actions.put(slot, action);
	}

	/** Called by MenuListener for a click in the menu. */
	void press(int slot, ClickType click) {
		Consumer<ClickType> action = actions.get(slot);
		if (action != null) action.accept(click);
	}

	/** Item lines: "" is a blank line, a list value gives one line per element. */
	protected List<Component> lore(TagResolver[] tags, String... keys) {
		List<Component> out = new ArrayList<>();
		for (String key : keys) {
			if (key.isEmpty()) out.add(Component.empty());
			else if (!m.rawList(lang, key).isEmpty()) out.addAll(m.itemList(lang, key, tags));
			else out.add(m.itemKey(lang, key, tags));
		}
		return out;
	}

	/** A section key gives name and lore; a one-line key names the button alone. */
	protected ItemStack button(Material icon, String key, TagResolver... tags) {
		if (m.raw(lang, key + ".name").isEmpty()) return plugin.items().button(icon, m.itemKey(lang, key, tags), List.of());
		return plugin.items().button(icon, m.itemKey(lang, key + ".name", tags), lore(tags, key + ".lore"));
	}

	/** Slot of item i of n: centred rows of 7 below the header row, spaced out when few. */
	protected int balanced(int i, int n) {
		int row = i / 7, count = Math.min(7, n - row * 7), k = i % 7;
		int col = count <= 4 ? 5 - count + 2 * k : 1 + (7 - count) / 2 + k + (count == 6 && k >= 3 ? 1 : 0);
		return 9 * (row + 1) + col;
	}

	/** Header, the rows of 7 for n items, footer. */
	protected int balancedRows(int n) {
		return Math.min(6, 2 + Math.max(1, (n + 6) / 7));
	}

	/** Slot of item i: 10-16, 19-25, 28-34, 37-43. */
	protected int showcase(int i) {
		return 10 + i / 7 * 9 + i % 7;
	}

	/** Header, up to four showcase rows for n items, footer. */
	protected int rowsFor(int n) {
		return 2 + Math.clamp((n + 6) / 7, 1, 4);
	}

	protected int middle() {
		return (inventory.getSize() / 9 - 1) / 2 * 9 + 4;
	}

	/** Previous and next arrows in the bottom row's corners; turn gets the new page. */
	protected void arrows(int page, int pages, IntConsumer turn) {
		int bottom = inventory.getSize() - 9;
		if (page > 0) set(bottom, arrow("menu.previous", page - 1, pages), click -> { click(); turn.accept(page - 1); });
		if (page < pages - 1) set(bottom + 8, arrow("menu.next", page + 1, pages), click -> { click(); turn.accept(page + 1); });
	}

	private ItemStack arrow(String key, int page, int pages) {
		return plugin.items().button(Material.ARROW,
			m.itemKey(lang, key, Messages.text("page", page + 1), Messages.text("pages", pages)), List.of());
	}

	protected void click() { state.config().sounds().play(plugin, viewer, "click"); }

	protected void error() { state.config().sounds().play(plugin, viewer, "error"); }
}
