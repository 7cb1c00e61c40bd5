/*
 * Lists the report queue as one player head per reported player, 28 per page. open fetches the
 * groups asynchronously and builds the menu on the viewer's scheduler; the list is fixed for the
 * menu's lifetime and only the page changes. Clicking a head opens ReportMenu for that player,
 * whose back action reopens this menu with a fresh fetch.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.data.Reports;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.message.Times;
import dev.dranedex.vigil.report.ReportService;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The queue: one head per reported player, with how many reports are waiting
 * and who has claimed them.
 */
public final class ReportsMenu extends Menu {

	private static final int PER_PAGE = 28;

	private final List<Reports.Group> groups;
	private int page;

	private ReportsMenu(Vigil plugin, Player viewer, List<Reports.Group> groups) {
		super(plugin, viewer);
		this.groups = groups;
	}

	public static void open(Vigil plugin, Player viewer) {
		plugin.reports().queue().whenComplete((groups, e) ->
			viewer.getScheduler().run(plugin, task -> {
				if (e != null) {
					plugin.state().messages().send(viewer, "report.failed");
					return;
				}
				plugin.state().config().sounds().play(plugin, viewer, "open");
				new ReportsMenu(plugin, viewer, groups).open();
			}, null));
	}

	@Override protected int rows() { return rowsFor(groups.size()); }

	@Override protected Component title() {
		return m.get(lang, "report.queue-title", Messages.text("count", groups.size()), Messages.plural(groups.size()));
	}

	@Override protected void draw() {
		if (groups.isEmpty()) {
			set(middle(), button(Material.PAPER, "report.queue-none"));
			return;
		}

		// Ceiling division: 29 groups give (29 + 27) / 28 = 2 pages, while 28 give 1.
		int pages = (groups.size() + PER_PAGE - 1) / PER_PAGE;
		// Keeps page within 0 to pages - 1 whatever the arrows set; groups is non-empty here, so
		// pages is at least 1.
		page = Math.clamp(page, 0, pages - 1);

		// Stops at the page size or at the end of the list, so the last page may be partly filled.
		for (int i = 0; i < PER_PAGE && page * PER_PAGE + i < groups.size(); i++) {
			Reports.Group group = groups.get(page * PER_PAGE + i);
			set(showcase(i), entry(group), click -> {
				click();
				ReportMenu.open(plugin, viewer, group.target(), group.targetName(), () -> open(plugin, viewer));
			});
		}

		arrows(page, pages, p -> { page = p; redraw(); });
	}

	private ItemStack entry(Reports.Group group) {
		Reports.Report latest = group.latest();
		// The pattern match is false for an offline player, and a player hidden from the viewer
		// also counts as offline.
		boolean online = Bukkit.getPlayer(group.target()) instanceof Player p && viewer.canSee(p);
		String claimed = group.claimedBy();

		TagResolver[] tags = {
			Messages.text("player", group.targetName()), Messages.text("count", group.size()),
			Messages.plural(group.size()), ReportService.reasonTag(m, lang, latest.reason()),
			Messages.text("ago", Times.ago(m, lang, latest.created())),
			Messages.text("reporter", latest.reporterName()), Messages.text("staff", claimed),
		};

		List<String> keys = new ArrayList<>(List.of("report.entry.reason", "report.entry.from", "report.entry.when", ""));
		// An empty claimedBy means no staff member has claimed the group.
		keys.add(claimed.isEmpty() ? "report.entry.unclaimed" : "report.entry.claimed");
		keys.add(online ? "report.entry.online" : "report.entry.offline");
		keys.add("");
		keys.add("report.entry.action");

		ItemStack head = plugin.items().head(group.target(), group.targetName(),
			m.itemKey(lang, "report.entry.name", tags), lore(tags, keys.toArray(String[]::new)));
		// The stack size shows the number of reports, and a glint marks a claimed group.
		plugin.items().amount(head, group.size());
		return claimed.isEmpty() ? head : plugin.items().glint(head);
	}
}
