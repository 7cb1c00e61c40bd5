/*
 * Lists every step of one punishment ladder as a button, with its description, whether the backend
 * supports its type, and a glint and lore line on the step that ladder.next(previous) picks as
 * next. Applying a step takes two clicks on the same button. The first click stores its index in
 * armed and sets armedUntil to now plus the window. It then redraws, so draw() shows red dye and
 * confirm lore for that step. A second click on that step before the deadline closes the inventory
 * and applies the step.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.punish.Backend;
import dev.dranedex.vigil.punish.Ladder;
import dev.dranedex.vigil.report.ReportService;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * One punishment ladder, every step: what it does, whether the backend can
 * run it, and which one is next. A step applies on a second click within the
 * confirmation window.
 */
public final class StepMenu extends Menu {

	/**
	 * Length of the confirmation window in milliseconds, measured from the arming click.
	 */
	private static final long CONFIRM_MILLIS = 4000L;

	/**
	 * Step icons by position; steps past the fifth reuse the last icon.
	 */
	private static final List<Material> ICONS = List.of(
		Material.LIME_CONCRETE, Material.YELLOW_CONCRETE, Material.ORANGE_CONCRETE,
		Material.RED_CONCRETE, Material.BLACK_CONCRETE);

	private final Subject subject;
	private final Ladder ladder;
	private final int previous;
	private final @Nullable Runnable back;

	/**
	 * -1 means no step is armed, since step indexes start at 0.
	 */
	private int armed = -1;
	private long armedUntil;

	public StepMenu(Vigil plugin, Player viewer, Subject subject, Ladder ladder, int previous, @Nullable Runnable back) {
		super(plugin, viewer);
		this.subject = subject;
		this.ladder = ladder;
		this.previous = previous;
		this.back = back;
	}

	@Override protected int rows() { return balancedRows(ladder.steps().size()); }

	@Override protected Component title() {
		return m.get(lang, "punish.step-title", ReportService.reasonTag(m, lang, ladder.id()));
	}

	@Override protected @Nullable Runnable back() { return back; }

	@Override protected void draw() {
		Backend backend = plugin.punishService().backend();
		int next = ladder.next(previous);

		for (int i = 0; i < ladder.steps().size(); i++) {
			int index = i;
			Ladder.Step step = ladder.steps().get(i);
			// The armed look lasts only while the window is open; after it expires, the next
			// redraw shows the plain icon again.
			boolean confirm = armed == i && System.currentTimeMillis() < armedUntil;
			Component what = plugin.punishService().describe(lang, step);

			List<Component> lore = new ArrayList<>();
			lore.add(m.itemKey(lang, i == next ? "punish.step-is-next" : "punish.step-not-next"));
			if (!backend.supports(step.type()))
				lore.add(m.itemKey(lang, "punish.step-missing-lore", Messages.text("backend", backend.pluginName())));
			lore.add(Component.empty());
			lore.add(m.itemKey(lang, confirm ? "punish.confirm" : "punish.action",
				Placeholder.component("what", what), Messages.text("player", subject.name())));

			// For example, step index 6 takes ICONS.get(min(6, 4)), which is black concrete.
			ItemStack item = plugin.items().button(confirm ? Material.RED_DYE : ICONS.get(Math.min(i, ICONS.size() - 1)),
				m.itemKey(lang, "punish.step-name", Messages.text("nth", plugin.punishService().ordinal(lang, i)),
					Placeholder.component("what", what)), lore);
			if (i == next) plugin.items().glint(item);

			set(balanced(i, ladder.steps().size()), item, click -> {
				long now = System.currentTimeMillis();
				// A click on a different step, or after the window ends, falls through and arms
				// that step instead of applying anything.
				if (armed == index && now <= armedUntil) {
					viewer.closeInventory();
					plugin.punishService().apply(viewer, subject, ladder, index);
					return;
				}
				armed = index;
				armedUntil = now + CONFIRM_MILLIS;
				click();
				// Redrawing is what turns the armed step's icon into red dye and its lore into the
				// confirm text.
				redraw();
			});
		}
	}
}
