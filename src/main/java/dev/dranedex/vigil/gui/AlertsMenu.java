/*
 * Shows one button per entry in Alerts.KINDS, placed by balanced and balancedRows so the row count
 * follows the number of kinds. A kind that is on shows its icon with a glint, and a kind that is
 * off shows gray dye. A click flips the viewer's stored switch through Alerts.toggle, then
 * redraws.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.alert.Alerts;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** One switch per alert kind for the viewer's own alerts. */
public final class AlertsMenu extends Menu {

	// In the order of Alerts.KINDS.
	private static final List<Material> ICONS = List.of(
		Material.SHIELD, Material.PAPER, Material.DIAMOND_ORE, Material.COMMAND_BLOCK, Material.NAME_TAG);

	public AlertsMenu(Vigil plugin, Player viewer) {
		super(plugin, viewer);
	}

	@Override protected int rows() { return balancedRows(Alerts.KINDS.size()); }

	@Override protected Component title() { return m.get(lang, "alerts.title"); }

	@Override protected void draw() {
		Alerts alerts = plugin.alerts();
		int n = Alerts.KINDS.size();
		for (int i = 0; i < n; i++) {
			String kind = Alerts.KINDS.get(i);
			// State is read fresh on every draw, so the redraw after a toggle shows the new value.
			boolean on = alerts.enabled(viewer, kind);
			// ICONS is indexed by position in KINDS, so a kind added there needs an icon at the
			// same index.
			ItemStack item = plugin.items().button(on ? ICONS.get(i) : Material.GRAY_DYE,
				m.itemKey(lang, "alerts.kind." + kind + ".name"),
				lore(new TagResolver[0], "alerts.kind." + kind + ".lore", "",
					on ? "admin.value.on" : "admin.value.off", "", "admin.control.toggle"));
			set(balanced(i, n), on ? plugin.items().glint(item) : item, click -> {
				alerts.toggle(viewer, kind);
				click();
				redraw();
			});
		}
	}
}
