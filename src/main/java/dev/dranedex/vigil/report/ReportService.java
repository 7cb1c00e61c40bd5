/*
 * Handles a report from start to finish. report refuses disabled, unstored, self and exempt cases,
 * then asks the store for the reporter's last report time and whether this target is already
 * reported. Back on the reporter's thread it either refuses or calls file. file reads the target's
 * place, ping and chat on the target's thread and stores the report; filed thanks the reporter,
 * recounts open reports and alerts staff and Discord. close records a verdict and tells reporters
 * who are online, while onJoin delivers notices still pending to those who were away.
 */
package dev.dranedex.vigil.report;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.data.Reports;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.message.Times;
import dev.dranedex.vigil.platform.Tasks;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/** Files reports, keeps the open count, and closes reports with a verdict the reporters hear about. */
public final class ReportService implements Listener {

    private static final int COLOUR = 0xF0A830;

    private final Vigil plugin;
    /**
     * Store callbacks on other threads write this through refreshCount while any thread may read
     * it, hence volatile.
     */
    private volatile int open;

    public ReportService(Vigil plugin) {
        this.plugin = plugin;
    }

    /** Checks and files a report; called on the reporter's thread. */
    public void report(Player reporter, Player target, String reason, String detail) {
        PluginConfig.ReportSettings cfg = plugin.state().config().reports();
        Reports reports = plugin.reports();
        TagResolver player = Messages.text("player", target.getName());
        // The first rule that fails decides the message, in the order written.
        String refusal = !cfg.enabled() ? "report.disabled"
                : !reports.available() ? "report.no-storage"
                : reporter.equals(target) ? "report.self"
                : target.hasPermission("vigil.report.exempt") ? "report.exempt" : null;
        if (refusal != null) {
            refuse(reporter, refusal, player);
            return;
        }
        UUID from = reporter.getUniqueId();
        // A nocooldown holder skips the lookup with a last time of 0, which puts the cooldown end
        // far in the past. Otherwise left = last + cooldown - now: a last report at 10 000 ms, a
        // 60 s cooldown and now 40 000 ms give 30 000 ms still to wait.
        CompletableFuture<Long> last = reporter.hasPermission("vigil.report.nocooldown")
                ? CompletableFuture.completedFuture(0L) : reports.lastReportAt(from);
        // null when already reported, else the cooldown left
        last.thenCombine(reports.alreadyReported(from, target.getUniqueId()),
                (at, dup) -> dup ? null : at + cfg.cooldownSeconds() * 1000L - System.currentTimeMillis())
                .whenComplete((left, e) -> reporter.getScheduler().run(plugin, t -> {
                    Messages m = plugin.state().messages();
                    // A store error wins over everything else; a null left means a duplicate, and
                    // a positive one a cooldown still running.
                    if (e != null) {
                        refuse(reporter, "report.failed", player);
                    } else if (left == null) {
                        refuse(reporter, "report.already", player);
                    } else if (left > 0) {
                        // 999 is added before formatting, so 1 ms left is passed on as 1 000 ms.
                        refuse(reporter, "report.cooldown",
                                Messages.text("time", Times.span(m, m.language(reporter), left + 999)));
                    } else {
                        // Reached on the reporter's thread, only after both store lookups
                        // succeeded.
                        file(reporter, target, reason, detail);
                    }
                }, null));
    }

    // The target's place, ping and chat are read on the target's thread.
    private void file(Player reporter, Player target, String reason, String detail) {
        UUID from = reporter.getUniqueId();
        String fromName = reporter.getName();
        Runnable gone = () -> reporter.getScheduler().run(plugin,
                x -> refuse(reporter, "chat.unknown-player", Messages.text("name", target.getName())), null);
        // A target who already left gives no task (and no retired call).
        if (target.getScheduler().run(plugin, t -> {
            Location at = target.getLocation();
            // The kept chat lines are joined with newlines into one stored string.
            Reports.Report r = new Reports.Report(0, target.getUniqueId(), target.getName(), from, fromName,
                    reason, detail, at.getWorld().getName(), at.getBlockX(), at.getBlockY(), at.getBlockZ(),
                    target.getPing(), String.join("\n", plugin.chatLog().lines(target.getUniqueId())),
                    System.currentTimeMillis(), Reports.State.OPEN, "", 0, "");
            // filed runs on whichever thread completes the store's future, which is why it hops
            // back to the reporter's thread for messages.
            plugin.reports().add(r).whenComplete((id, e) -> filed(reporter, target, r, e));
        }, gone) == null) {
            gone.run();
        }
    }

    private void filed(Player reporter, Player target, Reports.Report r, Throwable error) {
        Messages m = plugin.state().messages();
        TagResolver player = Messages.text("player", r.targetName());
        if (error != null) {
            Tasks.on(plugin, reporter, () -> refuse(reporter, "report.failed", player));
            return;
        }
        Tasks.on(plugin, reporter, () -> m.send(reporter, "report.thanks", player,
                reasonTag(m, m.language(reporter), r.reason())));
        // The open count is refreshed even if the reporter has since left.
        refreshCount();
        // Discord speaks the server's language
        String lang = m.consoleLanguage();
        TagResolver by = Messages.text("reporter", r.reporterName());
        TagResolver detail = Messages.text("detail", r.detail());
        // The tags are built per reader, so each staff member sees the reason in their own
        // language; the other tags are shared by all readers.
        plugin.alerts().send("report", "alert.report", "/staff reports " + r.targetName(), target,
                reader -> new TagResolver[] {player, by, reasonTag(plugin.state().messages(), reader, r.reason()), detail});
        plugin.discord().send("report", COLOUR, player, by, reasonShortTag(m, lang, r.reason()), detail);
    }

    private void refuse(Player player, String key, TagResolver... tags) {
        plugin.state().messages().send(player, key, tags);
        plugin.state().config().sounds().play(plugin, player, "error");
    }

    /** Reports waiting for a verdict, as last counted. */
    public int openCount() {
        return open;
    }

    /** Counts again; on a change the on-duty hotbars show the new number. */
    public void refreshCount() {
        plugin.reports().openCount().thenAccept(n -> {
            // An unchanged count skips the hotbar pass entirely.
            if (n == open) {
                return;
            }
            open = n;
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Duty state and hotbar items are handled on each player's own thread.
                Tasks.on(plugin, p, () -> {
                    if (plugin.staff().onDuty(p)) {
                        plugin.hotbar().give(p);
                    }
                });
            }
        });
    }

    /** The queue as chat lines, one per reported player. */
    public void sendQueue(CommandSender sender) {
        plugin.reports().queue().whenComplete((groups, e) -> {
            Runnable show = () -> {
                Messages m = plugin.state().messages();
                if (e != null) {
                    m.send(sender, "report.failed");
                    return;
                }
                String lang = m.language(sender);
                m.send(sender, groups.isEmpty() ? "report.console.none" : "report.console.head",
                        Messages.text("count", groups.size()), Messages.plural(groups.size()));
                for (Reports.Group g : groups) {
                    Reports.Report latest = g.latest();
                    m.send(sender, g.claimedBy().isEmpty() ? "report.console.line" : "report.console.line-claimed",
                            Messages.text("player", g.targetName()), Messages.text("count", g.size()),
                            Messages.plural(g.size()), reasonTag(m, lang, latest.reason()),
                            Messages.text("reporter", latest.reporterName()), Messages.text("staff", g.claimedBy()),
                            Messages.text("ago", Times.ago(m, lang, latest.created())));
                }
            };
            // A player's output goes through their own scheduler; the console and other senders
            // use the global region scheduler.
            if (sender instanceof Player p) {
                Tasks.on(plugin, p, show);
            } else {
                Bukkit.getGlobalRegionScheduler().execute(plugin, show);
            }
        });
    }

    /** Claims the target's reports for the staff member and takes them there. */
    public void claimAndGo(Player staff, UUID target, String name) {
        plugin.reports().claim(target, staff.getUniqueId(), staff.getName()).whenComplete((n, e) ->
                staff.getScheduler().run(plugin, t -> {
                    if (e != null) {
                        refuse(staff, "report.failed");
                        return;
                    }
                    // The target is looked up again after the claim, since they may have quit or
                    // become hidden meanwhile; a refused jump leaves the claim in place.
                    Player there = Bukkit.getPlayer(target);
                    if (there == null || !staff.canSee(there)) {
                        refuse(staff, "report.go-gone", Messages.text("player", name));
                        return;
                    }
                    staff.closeInventory();
                    plugin.jumps().to(staff, there, "report.went");
                }, null));
    }

    /** Closes every open report against the target with an outcome and tells the reporters online. */
    public void close(Player staff, UUID target, String name, String outcome) {
        TagResolver player = Messages.text("player", name);
        // closed lists the reports the store closed; if it is empty the staff member is told a
        // count of zero and no reporter is notified.
        plugin.reports().close(target, staff.getUniqueId(), staff.getName(), outcome).whenComplete((closed, e) -> {
            if (e != null) {
                Tasks.on(plugin, staff, () -> refuse(staff, "report.failed", player));
                return;
            }
            refreshCount();
            Tasks.on(plugin, staff, () -> {
                Messages m = plugin.state().messages();
                m.send(staff, "report.closed", player, Messages.text("count", closed.size()),
                        Messages.plural(closed.size()), outcomeTag(m, m.language(staff), outcome, "name"));
            });
            for (Reports.Report r : closed) {
                Player reporter = Bukkit.getPlayer(r.reporter());
                // Reporters offline now get nothing here; markTold runs only after a notice is
                // sent, which leaves the rest for pendingNotices when they next join.
                if (reporter != null) {
                    reporter.getScheduler().run(plugin, t -> notice(reporter, r, outcome), null);
                }
            }
        });
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // Each pending report gets its own task on the player's scheduler and uses the outcome
        // stored with it.
        plugin.reports().pendingNotices(p.getUniqueId()).thenAccept(list -> list.forEach(r ->
                p.getScheduler().run(plugin, t -> notice(p, r, r.outcome()), null)));
    }

    private void notice(Player reporter, Reports.Report r, String outcome) {
        Messages m = plugin.state().messages();
        String lang = m.language(reporter);
        m.send(reporter, "report.notice", Messages.text("player", r.targetName()),
                reasonTag(m, lang, r.reason()), outcomeTag(m, lang, outcome, "told"));
        // Each notice marks only its own report as told, after the message has been sent.
        plugin.reports().markTold(List.of(r));
    }

    private static TagResolver outcomeTag(Messages m, String lang, String outcome, String part) {
        // part selects the wording: "name" for the staff confirmation, "told" for the reporter's
        // notice.
        return Placeholder.component("outcome", m.get(lang, "report.outcome." + outcome + "." + part));
    }

    /** A reason's name from the language file, else its id. */
    public static Component reasonName(Messages m, String lang, String id) {
        String raw = m.raw(lang, "reason." + id + ".name");
        return raw.isEmpty() ? Component.text(id) : m.parse(lang, raw);
    }

    /** {@code <reason>}: the reason's name. */
    public static TagResolver reasonTag(Messages m, String lang, String id) {
        return Placeholder.component("reason", reasonName(m, lang, id));
    }

    /** {@code <reason>} as plain text, for titles. */
    public static TagResolver reasonShortTag(Messages m, String lang, String id) {
        // Formatting is dropped, so the reason reads as plain text wherever the tag is placed.
        return Messages.text("reason", Messages.plainText(reasonName(m, lang, id)));
    }
}
