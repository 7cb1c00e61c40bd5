package dev.dranedex.vigil.staff;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.entity.Player;

/**
 * Keeps the action bar showing the staff member's current status.
 *
 * <p>The action bar fades after a short while, so {@link #refresh} schedules a repeater per player
 * that keeps renewing it. Transient messages ({@link #flash}) pause it rather than stomp it: while a
 * confirmation is on screen, the status bar has not vanished, it has merely deferred.
 *
 * <p>One repeater per player rather than one global loop. The schedulers are per-entity on Folia and
 * this keeps every task inside its owner's region.
 */
public final class StatusBar {

    /** Renewal period of the repeater. */
    private static final long PERIOD_TICKS = 30L;

    /** How long a flash message holds the bar before status returns. */
    private static final long FLASH_MILLIS = 3_000L;

    private final Vigil plugin;

    private final Map<UUID, ScheduledTask> tasks = new ConcurrentHashMap<>();

    /**
     * Wall-clock time until which the bar is quiet. Checked by the repeater rather than cancelled,
     * so a flash never has to notify the scheduler.
     */
    private final Map<UUID, Long> quietUntil = new ConcurrentHashMap<>();

    public StatusBar(Vigil plugin) {
        this.plugin = plugin;
    }

    /** (Re)start the repeater for the player if there is anything to report, otherwise stop it. Idempotent. */
    public void refresh(Player player) {
        UUID id = player.getUniqueId();
        if (key(player) == null || !player.isOnline()) {
            ScheduledTask old = tasks.remove(id);
            if (old != null) old.cancel();
            return;
        }
        tasks.computeIfAbsent(id, k -> player.getScheduler().runAtFixedRate(plugin,
                task -> tick(player, task), () -> tasks.remove(id), 1L, PERIOD_TICKS));
        if (quietUntil.getOrDefault(id, 0L) < System.currentTimeMillis()) show(player);
    }

    /**
     * A confirmation for an action just performed. Holds the status bar off long enough to read,
     * then hands it back — the caller does not restore.
     */
    public void flash(Player player, String key, TagResolver... tags) {
        quietUntil.put(player.getUniqueId(), System.currentTimeMillis() + FLASH_MILLIS);
        plugin.state().messages().actionBar(player, key, tags);
    }

    public void forget(Player player) {
        ScheduledTask old = tasks.remove(player.getUniqueId());
        if (old != null) old.cancel();
        quietUntil.remove(player.getUniqueId());
    }

    public void stopAll() {
        tasks.values().forEach(ScheduledTask::cancel);
        tasks.clear();
    }

    // ---- internals ------------------------------------------------------------------------

    private void tick(Player player, ScheduledTask task) {
        if (key(player) == null) {
            // Nothing left to report; a later refresh starts a new repeater.
            task.cancel();
            tasks.remove(player.getUniqueId());
            return;
        }
        if (quietUntil.getOrDefault(player.getUniqueId(), 0L) < System.currentTimeMillis()) {
            show(player);
        }
    }

    private void show(Player player) {
        String key = key(player);
        if (key == null) return;
        Player target = plugin.follow().target(player);
        if (target != null) {
            plugin.state().messages().actionBar(player, "bar.following",
                    Messages.text("player", target.getName()), Messages.text("ping", target.getPing()));
        } else {
            plugin.state().messages().actionBar(player, key);
        }
    }

    private String key(Player player) {
        if (!plugin.state().config().staffMode().actionBar()) return null;
        boolean duty = plugin.staff().onDuty(player);
        boolean vanished = plugin.vanish().isVanished(player);
        if (plugin.staffChat().inside(player)) return duty ? "bar.duty-staffchat" : "bar.staffchat";
        if (duty) return vanished ? "bar.duty-vanished" : "bar.duty-visible";
        return vanished ? "bar.vanished" : null;
    }
}
