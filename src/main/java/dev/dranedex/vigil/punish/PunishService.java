/*
 * Turns one ladder step into an action. apply checks that the backend supports the step's type and
 * that punishment storage is available. It then either runs the backend's console command on the
 * global region scheduler or, when the backend has no command, sends the online player Vigil's
 * warning. It records the entry without waiting for the store, writes the journal, confirms to the
 * staff member and posts to Discord. describe and ordinal build the words these messages use.
 */
package dev.dranedex.vigil.punish;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.data.Punishments;
import dev.dranedex.vigil.gui.Subject;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.message.Times;
import dev.dranedex.vigil.platform.Tasks;
import dev.dranedex.vigil.report.ReportService;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Carries out ladder steps through the backend and records them. */
public final class PunishService {

    /**
     * RGB colour of the Discord post.
     */
    private static final int COLOUR = 0xE5484D;

    private final Vigil plugin;

    public PunishService(Vigil plugin) {
        this.plugin = plugin;
    }

    /** Chosen on each call, so a reload's backend setting applies at once. */
    public Backend backend() {
        return Backend.choose(plugin.state().config().punish().backend());
    }

    /** The step in words, e.g. "Temporary ban for 7 days". */
    public Component describe(String lang, Ladder.Step step) {
        Messages m = plugin.state().messages();
        // The key is punish.type.<type in lower case>, e.g. punish.type.tempban; the time tag is
        // passed for every type, with duration 0 for untimed steps.
        return m.get(lang, "punish.type." + step.type().name().toLowerCase(Locale.ROOT),
                Messages.text("time", Times.exactLong(m, lang, step.duration())));
    }

    /** "1st", "2nd"... for the step at {@code index}. */
    public String ordinal(String lang, int index) {
        int n = index + 1;
        // A tens digit of 1 forces "other", so 11, 12, 13 and 111 take it; otherwise the last
        // digit decides: 21 gives "one", 22 "two", 23 "few". Index 0 means n = 1, which gives
        // "one".
        String form = n % 100 / 10 == 1 ? "other" : switch (n % 10) {
            case 1 -> "one";
            case 2 -> "two";
            case 3 -> "few";
            default -> "other";
        };
        // <n> in the chosen template is swapped as plain text, not through a tag resolver.
        return plugin.state().messages().raw(lang, "punish.ordinal." + form).replace("<n>", String.valueOf(n));
    }

    /** Carries out one step against the subject; called on the staff member's thread. */
    public void apply(Player staff, Subject subject, Ladder ladder, int index) {
        Messages m = plugin.state().messages();
        Ladder.Step step = ladder.steps().get(index);
        Backend backend = backend();
        String lang = m.language(staff);
        TagResolver player = Messages.text("player", subject.name());
        TagResolver what = Placeholder.component("what", describe(lang, step));
        // The unsupported check comes first, so when both problems apply the staff member hears
        // only that one.
        String refusal = !backend.supports(step.type()) ? "punish.unsupported"
                : !plugin.punishments().available() ? "punish.no-storage" : null;
        if (refusal != null) {
            m.send(staff, refusal, player, what, Messages.text("backend", backend.pluginName()));
            plugin.state().config().sounds().play(plugin, staff, "error");
            return;
        }

        String server = m.consoleLanguage();
        // The command and the Discord post use the reason in the console language, stripped to
        // plain text so it fits a command line.
        String reason = Messages.plainText(ReportService.reasonName(m, server, ladder.id()));
        String command = backend.command(step, subject.name(), reason);
        Player online = subject.online();
        // Only a step without a command, such as a SERVER backend warn, takes the message branch;
        // an offline subject then gets neither.
        if (command != null) {
            Bukkit.getGlobalRegionScheduler().execute(plugin,
                    () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
        } else if (online != null) {
            Tasks.on(plugin, online, () -> m.send(online, "punish.warned",
                    ReportService.reasonTag(m, m.language(online), ladder.id())));
        }

        // The journal and Discord use the console language, while the staff member's reply uses
        // their own.
        String nth = ordinal(server, index);
        String done = Messages.plainText(describe(server, step));
        plugin.punishments().add(new Punishments.Entry(subject.uuid(), subject.name(), ladder.id(), index,
                step.type().name(), step.raw(), staff.getName(), System.currentTimeMillis()))
                .exceptionally(e -> {
                    // A failed write only warns the staff member; the console command was already
                    // scheduled and is not undone.
                    Tasks.on(plugin, staff, () -> m.send(staff, "punish.not-recorded", player));
                    return null;
                });
        plugin.journal().log(subject.uuid(), "punished", staff.getName(), ladder.id() + " " + nth + ": " + done);
        Tasks.on(plugin, staff, () -> m.send(staff, "punish.done", player, what,
                ReportService.reasonTag(m, lang, ladder.id()), Messages.text("backend", backend.pluginName())));
        plugin.discord().send("punish", COLOUR, player, Messages.text("staff", staff.getName()),
                Messages.text("reason", reason), Messages.text("what", done), Messages.text("nth", nth));
    }
}
