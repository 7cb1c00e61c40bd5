/*
 * Shows one button per outcome id, placed with balanced in a menu sized by balancedRows. Each id
 * also names the language section report.outcome.<id>, which supplies the button's name and lore.
 * A click plays the click sound, asks reportService() to close all of the target's open reports
 * with that id, and then runs back.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Closing a player's reports: one click per outcome, which the reporters are told. */
public final class OutcomeMenu extends Menu {

	// ids are stored (VARCHAR(24)) and name the keys report.outcome.<id>.*
	private static final String[] OUTCOMES = {"punished", "warned", "no-proof", "dismissed"};
	/**
	 * ICONS pairs with OUTCOMES by index, so both arrays must keep the same length and order.
	 */
	private static final Material[] ICONS = {Material.IRON_SWORD, Material.BELL, Material.SPYGLASS, Material.BARRIER};

	private final UUID target;
	private final String name;
	private final Runnable back;

	public OutcomeMenu(Vigil plugin, Player viewer, UUID target, String name, Runnable back) {
		super(plugin, viewer);
		this.target = target;
		this.name = name;
		this.back = back;
	}

	/**
	 * Four outcomes give min(6, 2 + max(1, (4 + 6) / 7)) = 3 rows: header, one row of buttons,
	 * footer.
	 */
	@Override protected int rows() { return balancedRows(OUTCOMES.length); }

	@Override protected Component title() {
		return m.get(lang, "report.outcome-title", Messages.text("player", name));
	}

	@Override protected Runnable back() { return back; }

	@Override protected void draw() {
		TagResolver player = Messages.text("player", name);
		for (int i = 0; i < OUTCOMES.length; i++) {
			String outcome = OUTCOMES[i];
			set(balanced(i, OUTCOMES.length), button(ICONS[i], "report.outcome." + outcome, player), click -> {
				click();
				plugin.reportService().close(viewer, target, name, outcome);
				// back runs as soon as close has been asked for, without waiting for the store;
				// the result reaches the staff member later as a chat message.
				back.run();
			});
		}
	}
}
