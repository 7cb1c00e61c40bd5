/*
 * Builds a four-row view of one player from records, punishments, reports and the journal. open
 * starts six lookups at once and turns any failure into null or an empty default, so one failing
 * source still lets the menu open. It waits for all six, then builds the menu on the viewer's
 * scheduler. The menu is a snapshot: each action that changes data, and each return from a
 * sub-menu, calls reopen, which runs open again and reloads everything.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.data.Journal;
import dev.dranedex.vigil.data.PlayerRecords.Known;
import dev.dranedex.vigil.data.Reports;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.message.Times;
import dev.dranedex.vigil.report.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * A player's file: when they came and went, other accounts on their address,
 * punishments, open reports, recent history and the staff's notes.
 */
public final class FileMenu extends Menu {

	/**
	 * Also the event limit passed to the query and the number of note slots, 19 to 24.
	 */
	private static final int SHOWN = 6; // lines or notes shown of each list
	/**
	 * A line breaks before a word once the line's length plus the word's length reaches this.
	 */
	private static final int WRAP = 36;

	private final Subject subject;
	private final @Nullable Known known;
	private final List<String> alts;
	/**
	 * Keyed by punishment reason; index 0 is the count and index 1 is a time shown as "ago".
	 */
	private final Map<String, long[]> counts;
	private final List<Reports.Report> reports;
	private final List<Journal.Event> events;
	private final List<Journal.Note> notes;
	/**
	 * Returned by back(); null when there is nothing to go back to.
	 */
	private final @Nullable Runnable back;

	private FileMenu(Vigil plugin, Player viewer, Subject subject, @Nullable Known known, List<String> alts,
			Map<String, long[]> counts, List<Reports.Report> reports, List<Journal.Event> events, List<Journal.Note> notes,
			@Nullable Runnable back) {
		super(plugin, viewer);
		this.subject = subject;
		this.known = known;
		this.alts = alts;
		this.counts = counts;
		this.reports = reports;
		this.events = events;
		this.notes = notes;
		this.back = back;
	}

	/** Loads everything off the main thread, then opens on the viewer's. */
	public static void open(Vigil plugin, Player viewer, Subject subject, @Nullable Runnable back) {
		UUID id = subject.uuid();
		// Each source falls back to null or an empty collection on failure, so allOf below never
		// completes exceptionally.
		CompletableFuture<Known> known = plugin.records().find(id).exceptionally(e -> null);
		CompletableFuture<List<String>> alts = plugin.records().alts(id, plugin.state().config().accountsDays()).exceptionally(e -> List.of());
		CompletableFuture<Map<String, long[]>> counts = plugin.punishments().countByLadder(id).exceptionally(e -> Map.of());
		CompletableFuture<List<Reports.Report>> reports = plugin.reports().openOf(id).exceptionally(e -> List.of());
		CompletableFuture<List<Journal.Event>> events = plugin.journal().events(id, SHOWN).exceptionally(e -> List.of());
		CompletableFuture<List<Journal.Note>> notes = plugin.journal().notes(id).exceptionally(e -> List.of());
		// thenRun may run on whichever thread finished last, so building is moved to the viewer's
		// scheduler; the join calls there don't wait, since all are done.
		CompletableFuture.allOf(known, alts, counts, reports, events, notes).thenRun(() -> viewer.getScheduler().run(plugin, t -> {
			// A name with no stored row that isn't online gets a chat message instead of a menu,
			// while an online player with no row still gets a file.
			if (known.join() == null && subject.online() == null) {
				plugin.state().messages().send(viewer, "chat.never-seen", Messages.text("name", subject.name()));
				return;
			}
			plugin.state().config().sounds().play(plugin, viewer, "open");
			new FileMenu(plugin, viewer, subject, known.join(), alts.join(), counts.join(), reports.join(),
				events.join(), notes.join(), back).open();
		}, null));
	}

	/**
	 * 36 slots; this menu uses 4, 10, 12, 14, 16, 19 to 24 and 25.
	 */
	@Override protected int rows() { return 4; }

	@Override protected Component title() {
		return m.get(lang, "file.title", Messages.text("player", subject.name()));
	}

	@Override protected @Nullable Runnable back() { return back; }

	/**
	 * Permissions are read while drawing, and each click handler checks the captured flag.
	 */
	@Override protected void draw() {
		TagResolver player = Messages.text("player", subject.name());
		Player online = subject.online();
		// A player the viewer can't see counts as offline.
		if (online != null && !viewer.canSee(online)) online = null;

		List<Component> head = new ArrayList<>();
		head.add(m.itemKey(lang, online == null ? "file.offline" : "file.online"));
		// With no stored record, the head shows only the online or offline line and any frozen-by
		// line.
		if (known != null) {
			head.add(m.itemKey(lang, "file.first-seen", Messages.text("date", Times.date(known.firstSeen()))));
			// Last seen is shown only for an offline subject.
			if (online == null)
				head.add(m.itemKey(lang, "file.last-seen", Messages.text("ago", Times.ago(m, lang, known.lastSeen()))));
			// The address is shown only with vigil.see.ip.
			if (viewer.hasPermission("vigil.see.ip"))
				head.add(m.itemKey(lang, "file.last-ip", Messages.text("ip", known.lastIp())));
		}
		// A non-null name means the subject is frozen and adds the frozen-by line.
		String by = plugin.freeze().by(subject.uuid());
		if (by != null) head.add(m.itemKey(lang, "file.frozen-by", Messages.text("staff", by)));
		set(4, plugin.items().head(subject.uuid(), subject.name(), m.itemKey(lang, "file.name", player), head));

		TagResolver days = Messages.text("days", plugin.state().config().accountsDays());
		List<Component> others = new ArrayList<>();
		// The "none" line names the day window used by the alts lookup.
		if (alts.isEmpty()) others.add(m.itemKey(lang, "file.alts.none", days));
		for (int i = 0; i < alts.size() && i < SHOWN; i++)
			others.add(m.itemKey(lang, "file.alts.line", Messages.text("name", alts.get(i))));
		// With 9 alts, 6 names are listed, then a "more" line with count 3.
		more(others, alts.size());
		set(10, plugin.items().button(Material.NAME_TAG,
			m.itemKey(lang, "file.alts.name", Messages.text("count", alts.size()), days), others));

		List<Component> punished = new ArrayList<>();
		long total = 0;
		// Copying into a TreeMap sorts reasons by key, so lines keep a stable order; total sums
		// the counts, so 2 and 3 give 5.
		for (Map.Entry<String, long[]> e : new TreeMap<>(counts).entrySet()) {
			total += e.getValue()[0];
			punished.add(m.itemKey(lang, "file.punish.line", ReportService.reasonTag(m, lang, e.getKey()),
				Messages.text("count", e.getValue()[0]), Messages.text("ago", Times.ago(m, lang, e.getValue()[1]))));
		}
		// Without vigil.punish the action line is left out and a click only plays the error.
		boolean punish = viewer.hasPermission("vigil.punish");
		if (punish) {
			if (!punished.isEmpty()) punished.add(Component.empty());
			punished.add(m.itemKey(lang, "file.punish.action", player));
		}
		set(12, plugin.items().button(Material.IRON_AXE, m.itemKey(lang, "file.punish.name", Messages.text("count", total)), punished),
			click -> {
				if (!punish) { error(); return; }
				click();
				PunishMenu.open(plugin, viewer, subject, this::reopen);
			});

		List<Component> open = new ArrayList<>();
		for (int i = 0; i < reports.size() && i < SHOWN; i++) {
			Reports.Report r = reports.get(i);
			open.add(m.itemKey(lang, "file.reports.line", Messages.text("reporter", r.reporterName()),
				ReportService.reasonTag(m, lang, r.reason()), Messages.text("ago", Times.ago(m, lang, r.created()))));
		}
		more(open, reports.size());
		// Opening reports needs the permission and at least one open report.
		boolean handle = viewer.hasPermission("vigil.reports") && !reports.isEmpty();
		if (handle) {
			open.add(Component.empty());
			open.add(m.itemKey(lang, "file.reports.action", player));
		}
		set(14, plugin.items().button(Material.PAPER, m.itemKey(lang, "file.reports.name", Messages.text("count", reports.size())), open),
			click -> {
				if (!handle) { error(); return; }
				click();
				ReportMenu.open(plugin, viewer, subject.uuid(), subject.name(), this::reopen);
			});

		List<Component> history = new ArrayList<>();
		if (events.isEmpty()) history.add(m.itemKey(lang, "file.history.none"));
		// No "more" line here, since the query already returned at most SHOWN events; an event
		// type with no message falls back to its raw name.
		for (Journal.Event e : events) {
			String what = m.raw(lang, "file.event." + e.type());
			history.add(m.itemKey(lang, "file.history.line", Messages.text("what", what.isEmpty() ? e.type() : what),
				Messages.text("actor", e.actor()), Messages.text("ago", Times.ago(m, lang, e.created()))));
			if (!e.detail().isEmpty())
				history.add(m.itemKey(lang, "file.history.detail", Messages.text("detail", e.detail())));
		}
		set(16, plugin.items().button(Material.CLOCK, m.itemKey(lang, "file.history.name"), history));

		// With this permission any note can be deleted; otherwise only the viewer's own.
		boolean anyNote = viewer.hasPermission("vigil.notes.delete.others");
		// At most SHOWN notes get slots; any beyond that are not shown here.
		for (int i = 0; i < notes.size() && i < SHOWN; i++) {
			Journal.Note note = notes.get(i);
			boolean may = anyNote || note.author().equals(viewer.getUniqueId());
			List<Component> text = new ArrayList<>();
			for (String line : wrap(note.text()))
				text.add(m.item(lang, "<ink><line>", Messages.text("line", line)));
			if (may) {
				text.add(Component.empty());
				text.add(m.itemKey(lang, "file.note.delete"));
			}
			set(19 + i, plugin.items().button(Material.PAPER, m.itemKey(lang, "file.note.name",
				Messages.text("author", note.authorName()), Messages.text("ago", Times.ago(m, lang, note.created()))), text),
				click -> {
					// Only a right click deletes, and a left click does nothing.
					if (!click.isRightClick()) return;
					if (!may) { error(); return; }
					click();
					// Success and failure both reopen, which reloads the notes; failure also sends
					// a message.
					plugin.journal().deleteNote(note.id())
						.whenComplete((ok, e) -> viewer.getScheduler().run(plugin, t -> {
							if (e != null) m.send(viewer, "chat.storage-failed");
							reopen();
						}, null));
				});
		}

		// Without vigil.notes the book has no lore and a click plays the error.
		boolean write = viewer.hasPermission("vigil.notes");
		set(25, plugin.items().button(Material.WRITABLE_BOOK, m.itemKey(lang, "file.notes.name", Messages.text("count", notes.size())),
			write ? lore(new TagResolver[] {player}, "file.notes.lore") : List.of()),
			click -> {
				if (!write) { error(); return; }
				click();
				// The prompt closes the inventory; the answer stores the note and reopens, while
				// cancel or timeout just reopens.
				plugin.prompts().ask(viewer, "notes.prompt",
					text -> plugin.journal().addNote(subject.uuid(), viewer.getUniqueId(), viewer.getName(), text)
						.whenComplete((ok, e) -> viewer.getScheduler().run(plugin, t -> {
							m.send(viewer, e == null ? "notes.added" : "notes.failed", player);
							reopen();
						}, null)),
					this::reopen, player);
			});
	}

	/**
	 * A full reload rather than a redraw, since the stored data may have changed.
	 */
	private void reopen() { open(plugin, viewer, subject, back); }

	/**
	 * Adds the count of entries beyond SHOWN; nothing when size is SHOWN or less.
	 */
	private void more(List<Component> lore, int size) {
		if (size > SHOWN) lore.add(m.itemKey(lang, "file.more", Messages.text("count", size - SHOWN)));
	}

	/** Breaks a note into lore lines of about WRAP characters. */
	private static List<String> wrap(String text) {
		// Splits on single spaces, and the joining space is not counted; a 30-character line plus
		// a 6-character word reaches 36 and breaks. A single word longer than WRAP stays whole,
		// and empty text gives one empty line.
		List<String> out = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			if (!line.isEmpty() && line.length() + word.length() >= WRAP) {
				out.add(line.toString());
				line.setLength(0);
			}
			if (!line.isEmpty()) line.append(' ');
			line.append(word);
		}
		out.add(line.toString());
		return out;
	}
}
