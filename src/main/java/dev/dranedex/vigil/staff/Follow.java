/*
 * Follows are kept per staff member as a repeating task on that staff member's own scheduler,
 * stored in runs by staff UUID together with the target. start toggles a follow on or off, and
 * keepUp runs each period: when the staff member is more than NEAR blocks away or in another
 * world, it teleports them behind and above the target. drop and onQuit cancel a task and remove
 * its entry, so no task is left running without an entry in runs.
 */
package dev.dranedex.vigil.staff;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.platform.Tasks;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a staff member close behind the player they follow.
 */
public final class Follow implements Listener {

    /**
     * 10 ticks, so keepUp runs twice a second at the usual 20 ticks per second.
     */
    private static final long PERIOD_TICKS = 10L;
    /** Closer than this, the staff member is left alone. */
    private static final double NEAR = 6.0;
    /** Where the staff member is put: behind the target and above it. */
    private static final double BEHIND = 3.0;
    private static final double ABOVE = 2.0;

    private final Vigil plugin;

    /**
     * Pairs the target with its task so one map entry serves both the lookup in target and the
     * cancel in drop and onQuit.
     */
    private record Run(Player target, ScheduledTask task) {}

    /**
     * Keyed by staff UUID, so a staff member has at most one follow; concurrent because onQuit
     * iterates and removes while other threads may start or drop follows.
     */
    private final Map<UUID, Run> runs = new ConcurrentHashMap<>();

    public Follow(Vigil plugin) {
        this.plugin = plugin;
    }

    /** Starts following; following the same target again stops. */
    public void start(Player staff, Player target) {
        Messages m = this.plugin.state().messages();
        if (staff.equals(target)) {
            m.send(staff, "follow.self");
            return;
        }
        // Removed and cancelled before anything new is scheduled, so an old task never runs beside
        // a new one; the same target again ends here as a stop.
        Run old = this.runs.remove(staff.getUniqueId());
        if (old != null) {
            old.task().cancel();
            if (old.target().equals(target)) {
                m.send(staff, "follow.stop", Messages.text("player", target.getName()));
                this.plugin.statusBar().refresh(staff);
                return;
            }
        }
        // First run after 1 tick, then every PERIOD_TICKS; a null task means the scheduler would
        // not take it, and then nothing is stored or sent.
        ScheduledTask task = staff.getScheduler().runAtFixedRate(this.plugin,
                t -> keepUp(staff, target), null, 1L, PERIOD_TICKS);
        if (task == null) {
            return;
        }
        this.runs.put(staff.getUniqueId(), new Run(target, task));
        m.send(staff, "follow.start", Messages.text("player", target.getName()));
        this.plugin.statusBar().refresh(staff);
    }

    public @Nullable Player target(Player staff) {
        Run run = this.runs.get(staff.getUniqueId());
        return run == null ? null : run.target();
    }

    /** Stops following, without a word. */
    public void drop(Player staff) {
        Run run = this.runs.remove(staff.getUniqueId());
        if (run != null) {
            run.task().cancel();
        }
    }

    private void keepUp(Player staff, Player target) {
        // Read from the staff member's thread, as Paper allows.
        Location there = target.getLocation();
        Location here = staff.getLocation();
        // The world check comes first because distanceSquared throws for locations in different
        // worlds; comparing with NEAR * NEAR (36) avoids a square root.
        if (there.getWorld().equals(here.getWorld()) && here.distanceSquared(there) <= NEAR * NEAR) {
            return;
        }
        // With yaw 0 the target faces +Z, so the offset is (0, 2, -3): three blocks behind and two
        // up; with yaw 90 (facing -X) it is (3, 2, 0).
        double yaw = Math.toRadians(there.getYaw());
        Location behind = there.clone().add(Math.sin(yaw) * BEHIND, ABOVE, -Math.cos(yaw) * BEHIND);
        // Looking down at the target.
        behind.setPitch((float) Math.toDegrees(Math.atan2(ABOVE, BEHIND)));
        staff.teleportAsync(behind);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player gone = event.getPlayer();
        // drop covers the quitting player as staff; the loop below covers them as a target.
        drop(gone);
        this.runs.forEach((id, run) -> {
            // remove(id, run) succeeds only if the entry is still this run, so a follow that start
            // has just replaced is not cancelled by mistake.
            if (run.target().equals(gone) && this.runs.remove(id, run)) {
                run.task().cancel();
                Player staff = Bukkit.getPlayer(id);
                if (staff != null) {
                    // The message and refresh are handed to Tasks.on for the staff member rather
                    // than done here, where the event runs for the quitting player.
                    Tasks.on(this.plugin, staff, () -> {
                        this.plugin.state().messages().send(staff, "follow.quit", Messages.text("player", gone.getName()));
                        this.plugin.statusBar().refresh(staff);
                    });
                }
            }
        });
    }
}
