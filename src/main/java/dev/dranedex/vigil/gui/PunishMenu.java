/*
 * Shows one button per configured punishment ladder for one subject and turns clicks into applying
 * a ladder's next step. open fetches the subject's per-ladder counts asynchronously, then builds
 * the menu on the viewer's scheduler, and those counts stay fixed for the menu's lifetime. A
 * left-click arms a ladder and a second one within the window applies it through the punish
 * service, while a right-click opens StepMenu. The armed fields are the only mutable state:
 * clicked writes them and entry reads them on redraw.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.message.Times;
import dev.dranedex.vigil.punish.Backend;
import dev.dranedex.vigil.punish.Ladder;
import dev.dranedex.vigil.report.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Pick a reason, then walk its escalation ladder one step at a time. Each
 * ladder's steps are listed in the lore, with the next one marked.
 *
 * <p>Left-click arms the next step; a second left-click within the
 * confirmation window applies it. Right-click opens the step picker.
 */
public final class PunishMenu extends Menu {

	/**
	 * Length of the confirmation window in milliseconds: a first click at 1000 sets armedUntil to
	 * 5000, so a second click at or before 5000 applies the step.
	 */
	private static final long CONFIRM_MILLIS = 4000L;

	private final Subject subject;
	/**
	 * Keyed by ladder id; index 0 holds the subject's earlier punishments on that ladder and index
	 * 1 the time fed to Times.ago. A missing key counts as none, so previous returns 0.
	 */
	private final Map<String, long[]> counts;
	private final @Nullable Runnable back;
	private final List<Ladder> ladders;

	/**
	 * Only one ladder can be armed at a time; arming another replaces it, and applying clears it
	 * to null.
	 */
	private String armed; // reason id awaiting a second click
	private int armedStep;
	private long armedUntil;

	private PunishMenu(Vigil plugin, Player viewer, Subject subject, Map<String, long[]> counts, @Nullable Runnable back) {
		super(plugin, viewer);
		this.subject = subject;
		this.counts = counts;
		this.back = back;
		this.ladders = plugin.state().config().punish().ladders();
	}

	public static void open(Vigil plugin, Player viewer, Subject subject, @Nullable Runnable back) {
		// The lookup completes off the viewer's thread, so its result is handed to the viewer's
		// entity scheduler before any inventory work; with a null retired callback nothing runs if
		// the viewer is gone by then.
		plugin.punishments().countByLadder(subject.uuid())
			.whenComplete((counts, e) -> viewer.getScheduler().run(plugin, task -> {
				if (e != null) { // without the counts the next step is unknown
					plugin.state().messages().send(viewer, "punish.no-storage", Messages.text("player", subject.name()));
					return;
				}
				plugin.state().config().sounds().play(plugin, viewer, "open");
				new PunishMenu(plugin, viewer, subject, counts, back).open();
			}, null));
	}

	/**
	 * One row for the subject's head at slot 4, plus the rows balancedRows needs for the ladders,
	 * which start at slot 9.
	 */
	@Override protected int rows() { return balancedRows(ladders.size()) + 1; }

	@Override protected Component title() {
		return m.get(lang, "punish.title", Messages.text("player", subject.name()));
	}

	@Override protected @Nullable Runnable back() { return back; }

	@Override protected void draw() {
		Backend backend = plugin.punishService().backend();
		TagResolver player = Messages.text("player", subject.name());

		set(4, plugin.items().head(subject.uuid(), subject.name(),
			m.itemKey(lang, "punish.head.name", player),
			lore(new TagResolver[] {player, Messages.text("backend", backend.pluginName())}, "punish.head.lore")));

		for (int i = 0; i < ladders.size(); i++) {
			Ladder ladder = ladders.get(i);
			int slot = balanced(i, ladders.size()) + 9;
			set(slot, entry(ladder, backend), click -> clicked(ladder, click));
		}
	}

	private int previous(Ladder ladder) {
		long[] c = counts.get(ladder.id());
		return c == null ? 0 : (int) c[0];
	}

	private void clicked(Ladder ladder, ClickType click) {
		if (click.isRightClick()) {
			// Choosing a step other than the next one needs its own permission.
			if (!viewer.hasPermission("vigil.punish.choose")) {
				error();
				return;
			}
			click();
			// Its back action calls open again, which refetches the counts, so the entries reflect
			// any step applied from the picker.
			new StepMenu(plugin, viewer, subject, ladder, previous(ladder),
				() -> open(plugin, viewer, subject, back)).open();
			return;
		}

		// Computed on every left-click but only stored when arming; a confirming click applies
		// armedStep, the step shown when the ladder was armed.
		int step = ladder.next(previous(ladder));
		long now = System.currentTimeMillis();

		// A second click after the window, or a click on a different ladder, falls through and
		// re-arms with a fresh window instead of applying.
		if (ladder.id().equals(armed) && now <= armedUntil) {
			viewer.closeInventory();
			plugin.punishService().apply(viewer, subject, ladder, armedStep);
			armed = null;
			return;
		}

		armed = ladder.id();
		armedStep = step;
		armedUntil = now + CONFIRM_MILLIS;
		click();
		redraw();
	}

	private ItemStack entry(Ladder ladder, Backend backend) {
		int prev = previous(ladder);
		int next = ladder.next(prev);
		boolean confirm = ladder.id().equals(armed) && System.currentTimeMillis() < armedUntil;

		List<Component> lore = new ArrayList<>();
		lore.add(m.itemKey(lang, "reason." + ladder.id() + ".lore"));
		lore.add(Component.empty());
		for (int i = 0; i < ladder.steps().size(); i++) {
			Ladder.Step step = ladder.steps().get(i);
			// With next = 2, steps 0 and 1 are marked past, step 2 next and later ones future; a
			// step type the backend does not support is marked missing whatever its position.
			String key = i < next ? "punish.step.past" : i == next ? "punish.step.next" : "punish.step.future";
			if (!backend.supports(step.type())) key = "punish.step.missing";
			lore.add(m.item(lang, m.raw(lang, key),
				Messages.text("nth", plugin.punishService().ordinal(lang, i)),
				Placeholder.component("what", plugin.punishService().describe(lang, step)),
				Messages.text("backend", backend.pluginName())));
		}

		lore.add(Component.empty());
		long[] c = counts.get(ladder.id());
		if (c == null) {
			lore.add(m.itemKey(lang, "punish.none-yet", Messages.text("player", subject.name())));
		} else {
			lore.add(m.itemKey(lang, "punish.has",
				Messages.text("player", subject.name()), Messages.text("count", c[0]), Messages.text("ago", Times.ago(m, lang, c[1]))));
		}

		lore.add(Component.empty());
		Component what = plugin.punishService().describe(lang, ladder.steps().get(next));
		lore.add(m.itemKey(lang, confirm ? "punish.confirm" : "punish.action",
			Placeholder.component("what", what), Messages.text("player", subject.name())));
		if (viewer.hasPermission("vigil.punish.choose"))
			lore.add(m.itemKey(lang, "punish.action-choose"));

		// The icon comes from the report reason whose id matches the ladder id, falling back to
		// paper when no reason matches.
		Material icon = plugin.state().config().reports().reasons().stream()
			.filter(r -> r.id().equals(ladder.id())).map(r -> r.material()).findFirst()
			.orElse(Material.PAPER);

		ItemStack item = plugin.items().button(confirm ? Material.RED_DYE : icon,
			m.itemKey(lang, "punish.ladder-name", ReportService.reasonTag(m, lang, ladder.id())), lore);
		return confirm ? plugin.items().glint(item) : item;
	}
}
