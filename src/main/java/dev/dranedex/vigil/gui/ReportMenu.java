/*
 * Shows every open report against one player, the evidence of the report last in the list, and
 * buttons to teleport, file a punishment and close the reports. open fetches the reports
 * asynchronously and builds the menu on the viewer's scheduler, or sends the viewer back when none
 * are left. Child menus receive reopen as their back action, which repeats that fetch, so
 * returning from them shows fresh reports or leaves the menu once all are closed.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.data.Reports;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.message.Times;
import dev.dranedex.vigil.report.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * One person's open reports: who says what, when, from where, how bad the
 * ping was, and the evidence recorded with the oldest report.
 *
 * <p>Below them: the evidence, going to the player, filing a punishment and
 * closing the reports.
 */
public final class ReportMenu extends Menu {

	/**
	 * Papers fill slots 10 to 16 of the second row; with more reports than that, slot 16 is taken
	 * by a count of the rest.
	 */
	private static final int MAX_SHOWN = 7;
	private static final int MAX_EVIDENCE_LINES = 8;

	private final UUID target;
	private final String targetName;
	private final List<Reports.Report> reports;
	private final @Nullable Runnable back;

	private ReportMenu(Vigil plugin, Player viewer, UUID target, String targetName, List<Reports.Report> reports, @Nullable Runnable back) {
		super(plugin, viewer);
		this.target = target;
		this.targetName = targetName;
		this.reports = reports;
		this.back = back;
	}

	/** Fetches the open reports, then opens the menu on the viewer's scheduler. */
	public static void open(Vigil plugin, Player viewer, UUID target, String targetName, @Nullable Runnable back) {
		// A failed lookup only sends a message; an empty result sends the viewer back, or only
		// messages when back is null, instead of opening an empty menu.
		plugin.reports().openOf(target).whenComplete((all, e) ->
			viewer.getScheduler().run(plugin, task -> {
				if (e != null) {
					plugin.state().messages().send(viewer, "report.failed");
					return;
				}
				if (all.isEmpty()) { // nothing open anymore
					plugin.state().messages().send(viewer, "report.gone", Messages.text("player", targetName));
					if (back != null) back.run();
					return;
				}
				new ReportMenu(plugin, viewer, target, targetName, all, back).open();
			}, null));
	}

	/**
	 * Five rows: the head in the top row, reports in the second, and action buttons in the fourth
	 * at slots 28 to 34.
	 */
	@Override protected int rows() { return 5; }

	@Override protected Component title() {
		return m.get(lang, "report.one-title", Messages.text("player", targetName));
	}

	@Override protected @Nullable Runnable back() { return back; }

	@Override protected void draw() {
		Player online = Bukkit.getPlayer(target);
		// A player the viewer can't see counts as offline.
		if (online != null && !viewer.canSee(online)) online = null;
		TagResolver player = Messages.text("player", targetName);

		set(4, plugin.items().head(target, targetName,
			m.itemKey(lang, "report.head-staff.name", player),
			lore(new TagResolver[] {player, Messages.text("count", reports.size()), Messages.plural(reports.size())},
				"report.head-staff.lore", online == null ? "report.entry.offline" : "report.entry.online")));

		for (int i = 0; i < reports.size() && i < MAX_SHOWN; i++)
			set(10 + i, paper(reports.get(i)));

		// With 10 reports, papers go to slots 10 to 16, then slot 16 is overwritten, leaving six
		// papers and a count of 10 - 7 + 1 = 4 not shown.
		if (reports.size() > MAX_SHOWN)
			set(16, plugin.items().button(Material.PAPER,
				m.itemKey(lang, "report.more", Messages.text("count", reports.size() - MAX_SHOWN + 1)), List.of()));

		set(28, evidence());

		// Copied into a final local so the click handler can capture it; the handler uses the
		// online state from draw time, so teleporting needs the target online and visible when the
		// menu was drawn.
		Player go = online;
		set(30, button(Material.ENDER_PEARL, go == null ? "report.go-offline" : "report.go", player),
			click -> {
				if (go == null) { error(); return; }
				plugin.reportService().claimAndGo(viewer, target, targetName);
			});

		// Without the vigil.file permission the file button is left out entirely.
		if (viewer.hasPermission("vigil.file"))
			set(32, button(Material.BOOK, "report.file", player), click -> {
				click();
				FileMenu.open(plugin, viewer, new Subject(target, targetName), this::reopen);
			});

		set(34, button(Material.LIME_DYE, "report.close", player), click -> {
			click();
			// Closing goes through choosing an outcome.
			new OutcomeMenu(plugin, viewer, target, targetName, this::reopen).open();
		});
	}

	private void reopen() { open(plugin, viewer, target, targetName, back); }

	private ItemStack paper(Reports.Report report) {
		TagResolver[] tags = {
			Messages.text("reporter", report.reporterName()),
			ReportService.reasonTag(m, lang, report.reason()),
			Messages.text("detail", report.detail()),
			Messages.text("ago", Times.ago(m, lang, report.created())),
			Messages.text("world", report.world()), Messages.text("x", report.x()),
			Messages.text("y", report.y()), Messages.text("z", report.z()),
			Messages.text("ping", report.ping()), Messages.text("staff", report.staffName()),
		};

		// Empty strings are passed with the keys between sections; the detail section is added
		// only for non-empty detail and the claimed section only for claimed reports.
		List<String> keys = new ArrayList<>(List.of("report.paper.from", ""));
		if (!report.detail().isEmpty()) {
			keys.add("report.paper.detail");
			keys.add("");
		}
		keys.add("report.paper.where");
		keys.add("report.paper.ping");
		if (report.state() == Reports.State.CLAIMED) {
			keys.add("");
			keys.add("report.paper.claimed");
		}

		return plugin.items().button(Material.PAPER,
			m.itemKey(lang, "report.paper.name", tags), lore(tags, keys.toArray(String[]::new)));
	}

	/** Shows the evidence recorded with the oldest report. */
	private ItemStack evidence() {
		// Takes the last report in the list as openOf returned it; the list is non-empty because
		// open never builds the menu otherwise.
		Reports.Report oldest = reports.getLast();
		List<Component> lore = new ArrayList<>(lore(new TagResolver[] {Messages.text("player", targetName)},
			"report.evidence.lore"));
		// An empty evidence string yields zero lines and the silent message rather than one blank
		// line.
		String[] lines = oldest.evidence().isEmpty() ? new String[0] : oldest.evidence().split("\n");
		lore.add(Component.empty());

		if (lines.length == 0) {
			lore.add(m.itemKey(lang, "report.evidence.silent", Messages.text("player", targetName)));
		} else {
			// Only the last lines are shown.
			int from = Math.max(0, lines.length - MAX_EVIDENCE_LINES);
			for (int i = from; i < lines.length; i++)
				lore.add(m.itemKey(lang, "report.evidence.line",
					Messages.text("player", targetName), Messages.text("line", lines[i])));
		}

		return plugin.items().button(Material.WRITTEN_BOOK, m.itemKey(lang, "report.evidence.name"), lore);
	}
}
