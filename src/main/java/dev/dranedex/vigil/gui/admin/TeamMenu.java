/*
 * Shows staff duty statistics for the last DAYS days as a chest menu of player heads. The static
 * open method asks the duty log for the team's stats asynchronously. When that completes, it
 * switches to the viewer's scheduler and either sends a storage-failure message or builds and
 * opens the menu. Drawing shows one head per member with duty time, shift, report and punishment
 * counts, or a single paper notice when the list is empty.
 */
package dev.dranedex.vigil.gui.admin;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.data.DutyLog;
import dev.dranedex.vigil.gui.Menu;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.message.Times;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/** Everyone on duty over the last {@value DAYS} days. */
public final class TeamMenu extends Menu {

    /**
     * Used both as the query window passed to the duty log and as the days placeholder in the
     * title.
     */
    public static final int DAYS = 30;
    /**
     * Only the first 28 entries are drawn; draw has no paging, so later members are not shown.
     */
    private static final int PER_PAGE = 28;

    private final List<DutyLog.Stats> team;
    private final @Nullable Runnable back;

    private TeamMenu(Vigil plugin, Player viewer, List<DutyLog.Stats> team, @Nullable Runnable back) {
        super(plugin, viewer);
        this.team = team;
        this.back = back;
    }

    public static void open(Vigil plugin, Player viewer, @Nullable Runnable back) {
        plugin.dutyLog().team(DAYS)
                .whenComplete((team, e) -> viewer.getScheduler().run(plugin, t -> {
                    if (e != null) plugin.state().messages().send(viewer, "chat.storage-failed");
                    else new TeamMenu(plugin, viewer, team, back).open();
                }, null));
    }

    @Override
    protected int rows() {
        // Sized from the full list count, which can exceed the 28 heads actually drawn.
        return rowsFor(team.size());
    }

    @Override
    protected Component title() {
        return m.get(lang, "admin.team.title", Messages.text("days", DAYS));
    }

    @Override
    protected @Nullable Runnable back() {
        return back;
    }

    @Override
    protected void draw() {
        if (team.isEmpty()) {
            set(middle(), plugin.items().button(Material.PAPER,
                    m.itemKey(lang, "admin.team.empty"),
                    lore(new TagResolver[0], "admin.team.empty-lore")));
            return;
        }

        for (int i = 0; i < team.size() && i < PER_PAGE; i++) {
            DutyLog.Stats s = team.get(i);
            OfflinePlayer who = Bukkit.getOfflinePlayer(s.name());
            // The online check comes first, so onDuty is only reached for a player who is online.
            boolean online = who.isOnline() && plugin.staff().onDuty(who.getPlayer());

            // One tag set feeds both the item name and every lore line of the head.
            TagResolver[] tags = new TagResolver[] {
                    Messages.text("player", s.name()),
                    Messages.text("duty", Times.span(m, lang, s.dutyMillis())),
                    Messages.text("shifts", s.shifts()),
                    Messages.text("reports", s.reportsClosed()),
                    Messages.text("punishments", s.punishments()),
                    Messages.text("ago", s.lastSeen() > 0 ? Times.ago(m, lang, s.lastSeen()) : "-")
            };

            set(showcase(i), plugin.items().head(who.getUniqueId(), s.name(),
                    m.itemKey(lang, "admin.team.name", tags),
                    lore(tags,
                            "admin.team.duty", "admin.team.reports", "admin.team.punishments", "",
                            online ? "admin.team.now" : "admin.team.last")));
        }
    }
}
