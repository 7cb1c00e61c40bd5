/*
 * Builds the report menu for one target player: the target's head sits in slot 4, and each reason
 * configured for reports gets a button with the reason's material, name and lore. Clicking a
 * reason first checks that the target is still online, then prompts the viewer for a detail and
 * files the report through the report service.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.report.ReportService;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.entity.Player;

/** The menu a report opens into: one click per reason, the reason's own icon, its own lore. */
public final class ReasonsMenu extends Menu {

	private final Player target;
	private final List<PluginConfig.Reason> reasons;

	public ReasonsMenu(Vigil plugin, Player viewer, Player target) {
		super(plugin, viewer);
		this.target = target;
		// The reasons list is read once here, so rows() and draw() size the menu from the same
		// count even if config changes while the menu is open.
		this.reasons = plugin.state().config().reports().reasons();
	}

	@Override protected int rows() { return balancedRows(reasons.size()); }

	@Override protected Component title() {
		return m.get(lang, "report.menu-title", Messages.text("player", target.getName()));
	}

	@Override protected void draw() {
		TagResolver player = Messages.text("player", target.getName());

		set(4, plugin.items().head(target.getUniqueId(), target.getName(),
			m.itemKey(lang, "report.head.name", player),
			lore(new TagResolver[] {player}, "report.head.lore")));

		// The loop index is both the position in the reasons list and the input to balanced(), so
		// config order decides the slot order.
		for (int i = 0; i < reasons.size(); i++) {
			PluginConfig.Reason reason = reasons.get(i);
			TagResolver[] tags = {player, ReportService.reasonTag(m, lang, reason.id())};
			set(balanced(i, reasons.size()),
				plugin.items().button(reason.material(),
					m.itemKey(lang, "reason." + reason.id() + ".name"),
					lore(tags, "reason." + reason.id() + ".lore", "", "report.pick-action")),
				click -> {
					// The target may have left after the menu opened; in that case the viewer gets
					// the error feedback, the inventory closes and an unknown-player message
					// replaces the report.
					if (!target.isOnline()) {
						error();
						viewer.closeInventory();
						m.send(viewer, "chat.unknown-player", Messages.text("name", target.getName()));
						return;
					}
					click();
					// The first callback files the report with the typed detail; the second files
					// the same reason with an empty detail.
					plugin.prompts().ask(viewer, "report.prompt-detail",
						detail -> plugin.reportService().report(viewer, target, reason.id(), detail),
						() -> plugin.reportService().report(viewer, target, reason.id(), ""),
						Messages.text("player", target.getName()));
				});
		}
	}
}
