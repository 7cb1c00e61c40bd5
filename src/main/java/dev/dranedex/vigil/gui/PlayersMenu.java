/*
 * Lists the other online players the viewer can see, sorted by name with case ignored, as heads,
 * 28 to a page, in the showcase rows. Clicking a head closes the menu and hands that player to the
 * chosen callback. The list is taken once in the constructor, so a player who joins later is
 * missing and one who leaves stays listed. The page field outlives redraw: the arrows set it and
 * then redraw.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Picks a player for a staff tool: a head for each other player the viewer can see. */
public final class PlayersMenu extends Menu {

	/**
	 * Four rows of seven, the most showcase places.
	 */
	private static final int PER_PAGE = 28;

	private final String tool;
	private final Consumer<Player> chosen;
	private final List<Player> players;
	private int page;

	public PlayersMenu(Vigil plugin, Player viewer, String tool, Consumer<Player> chosen) {
		super(plugin, viewer);
		this.tool = tool;
		this.chosen = chosen;
		// getOnlinePlayers has a wildcard element type, so map casts each element to Player to get
		// a List<Player>.
		this.players = Bukkit.getOnlinePlayers().stream()
			.filter(p -> !p.equals(viewer) && viewer.canSee(p))
			.sorted(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER))
			.map(p -> (Player) p)
			.toList();
	}

	/**
	 * With no players, rowsFor(0) still gives 3 rows, enough for the "none" paper at middle(),
	 * slot 13.
	 */
	@Override protected int rows() { return rowsFor(players.size()); }

	@Override protected Component title() {
		return m.get(lang, "players.title", Placeholder.component("tool", m.get(lang, "tool." + tool + ".name")));
	}

	@Override protected void draw() {
		if (players.isEmpty()) {
			set(middle(), button(Material.PAPER, "players.none"));
			return;
		}

		// Ceiling division: 29 players give (29 + 27) / 28 = 2 pages.
		int pages = (players.size() + PER_PAGE - 1) / PER_PAGE;
		// Pulls a page outside 0 to pages - 1 back into range before any slot is filled.
		page = Math.clamp(page, 0, pages - 1);

		for (int i = 0; i < PER_PAGE && page * PER_PAGE + i < players.size(); i++) {
			Player target = players.get(page * PER_PAGE + i);
			TagResolver[] tags = {
				Messages.text("player", target.getName()), Messages.text("world", target.getWorld().getName()),
				Messages.text("ping", target.getPing()),
			};
			set(showcase(i), plugin.items().head(target.getUniqueId(), target.getName(),
				m.itemKey(lang, "players.head.name", tags), lore(tags, "players.head.lore", "", "players.head.action")),
				click -> {
					// The head can be clicked after its player quit; the stored Player is then
					// offline, so the viewer gets the error sound and a chat notice instead.
					if (!target.isOnline()) {
						error();
						m.send(viewer, "chat.unknown-player", Messages.text("name", target.getName()));
						return;
					}
					click();
					viewer.closeInventory();
					chosen.accept(target);
				});
		}

		arrows(page, pages, p -> { page = p; redraw(); });
	}
}
