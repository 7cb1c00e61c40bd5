package dev.dranedex.vigil.staff;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.platform.Tasks;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Puts staff members on and off duty. Their {@link Snapshot} is stored before anything is taken away.
 */
public final class StaffMode {

    /** How often saving is tried when the inventory keeps changing meanwhile. */
    private static final int MAX_ATTEMPTS = 3;

    private final Vigil plugin;
    private final SnapshotStore store;
    private final NamespacedKey dutyKey;

    public enum Reason { COMMAND, QUIT, SHUTDOWN }

    /** What a player must get back: their snapshot, and the vanish state they walked in with. */
    private record Session(Snapshot snapshot, boolean wasVanished, long started) {}

    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
    private final Set<UUID> busy = ConcurrentHashMap.newKeySet();

    public StaffMode(Vigil plugin, SnapshotStore store) {
        this.plugin = plugin;
        this.store = store;
        this.dutyKey = new NamespacedKey(plugin, "duty");
    }

    public boolean onDuty(Player player) {
        return this.sessions.containsKey(player.getUniqueId());
    }

    public boolean busy(Player player) {
        return this.busy.contains(player.getUniqueId());
    }

    public int count() {
        return this.sessions.size();
    }

    public void toggle(Player player) {
        if (busy(player)) {
            this.plugin.state().messages().send(player, "duty.busy");
        } else if (onDuty(player)) {
            exit(player, Reason.COMMAND);
        } else {
            enter(player, 1);
        }
    }

    // -- enter ------------------------------------------------------------------------------------------

    private void enter(Player player, int attempt) {
        UUID id = player.getUniqueId();
        this.busy.add(id);
        player.closeInventory();

        Snapshot snapshot = Snapshot.capture(player);
        // The snapshot is stored before anything is taken from the player.
        this.store.write(id, snapshot.toBytes()).whenComplete((ok, error) ->
                player.getScheduler().run(this.plugin, task -> {
            if (error != null) {
                this.busy.remove(id);
                fail(player, "duty.save-failed",
                        "Couldn't save the inventory of " + player.getName(), error);
                return;
            }
            if (!Arrays.equals(snapshot.items(), Snapshot.itemsOf(player))) {
                // The inventory changed while saving; try again.
                if (attempt < MAX_ATTEMPTS) {
                    enter(player, attempt + 1);
                } else {
                    this.busy.remove(id);
                    this.store.delete(id);
                    fail(player, "duty.save-failed",
                            "The inventory of " + player.getName() + " kept changing while saving", null);
                }
                return;
            }
            apply(player, snapshot);
            this.busy.remove(id);
        }, () -> {
            // The player was gone before the task could run.
            this.busy.remove(id);
            this.store.delete(id);
        }));
    }

    /** Everything duty changes about the player, in one place. */
    private void apply(Player player, Snapshot snapshot) {
        PluginConfig.StaffMode cfg = this.plugin.state().config().staffMode();
        boolean wasVanished = this.plugin.vanish().isVanished(player);

        // The mark first, so recover() still finds the player after a crash below.
        player.getPersistentDataContainer().set(this.dutyKey, PersistentDataType.BYTE, (byte) (wasVanished ? 2 : 1));
        this.sessions.put(player.getUniqueId(), new Session(snapshot, wasVanished, System.currentTimeMillis()));

        player.getInventory().clear();
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }

        player.setGameMode(cfg.gameMode());
        player.setAllowFlight(true);
        player.setFlying(true);
        player.setFireTicks(0);
        player.setFallDistance(0);

        if (cfg.nightVision()) {
            player.addPotionEffect(new PotionEffect(
                    PotionEffectType.NIGHT_VISION, PotionEffect.INFINITE_DURATION, 0, false, false, false));
        }

        if (cfg.vanishOnEnter() && !wasVanished) {
            this.plugin.vanish().set(player, true, false, true);
        }

        this.plugin.hotbar().give(player);
        player.getInventory().setHeldItemSlot(0);

        this.plugin.statusBar().refresh(player);
        this.plugin.alerts().send("duty", "alert.duty-on", null, player, Messages.text("player", player.getName()));
        this.plugin.state().messages().send(player, "duty.on");
        this.plugin.state().config().sounds().play(this.plugin, player, "duty-on");
    }

    // -- exit -------------------------------------------------------------------------------------------

    /**
     * Takes the player off duty and gives back what they had.
     *
     * @return false if they were not on duty
     */
    public boolean exit(Player player, Reason reason) {
        UUID id = player.getUniqueId();
        Session session = this.sessions.remove(id);
        if (session == null) {
            return false;
        }

        this.plugin.follow().drop(player);
        giveBack(player, session.snapshot(), reason);

        if (!session.wasVanished()) {
            if (reason == Reason.COMMAND) {
                this.plugin.vanish().set(player, false, false, true);
            } else {
                this.plugin.vanish().forget(player);
            }
        }

        finish(player, reason);
        this.plugin.dutyLog().add(player.getUniqueId(), player.getName(), session.started(), System.currentTimeMillis());

        if (reason == Reason.COMMAND) {
            this.plugin.statusBar().refresh(player);
            this.plugin.alerts().send("duty", "alert.duty-off", null, player, Messages.text("player", player.getName()));
            this.plugin.state().messages().send(player, "duty.off");
            this.plugin.state().config().sounds().play(this.plugin, player, "duty-off");
        }
        return true;
    }

    /** Restores the snapshot, removes the tools and, if configured, sends the player back where they were. */
    private void giveBack(Player player, Snapshot snapshot, Reason reason) {
        snapshot.restore(player);
        this.plugin.hotbar().strip(player);
        if (!this.plugin.state().config().staffMode().returnToStart()) {
            return;
        }
        Location back = snapshot.location();
        if (back == null) {
            return;
        }
        if (reason == Reason.COMMAND) {
            player.teleportAsync(back);
        } else {
            try {
                player.teleport(back);
            } catch (UnsupportedOperationException ignored) {
                // Teleporting is not possible here; the player stays where they are.
            }
        }
    }

    /** Clears the duty mark and, except on shutdown, deletes the stored snapshot. */
    private void finish(Player player, Reason reason) {
        UUID id = player.getUniqueId();
        player.getPersistentDataContainer().remove(this.dutyKey);
        player.saveData();
        if (reason == Reason.SHUTDOWN) {
            return;
        }
        this.store.delete(id).exceptionally(e -> {
            this.plugin.getComponentLogger().warn(
                    "Couldn't delete the staff snapshot of {}: {}. It will be removed on their next join.",
                    player.getName(), e.getMessage());
            return null;
        });
    }

    // -- recovery ---------------------------------------------------------------------------------------

    /** Gives a player who joins still marked as on duty back what they had stored. */
    public void recover(Player player) {
        UUID id = player.getUniqueId();
        if (!player.getPersistentDataContainer().has(this.dutyKey)) {
            // Not on duty: remove any leftover tools and snapshot.
            this.plugin.hotbar().strip(player);
            this.store.delete(id);
            return;
        }
        Byte mark = player.getPersistentDataContainer().get(this.dutyKey, PersistentDataType.BYTE);
        boolean wasVanished = mark != null && mark == 2;
        this.busy.add(id);
        this.store.read(id).whenComplete((data, error) -> player.getScheduler().run(this.plugin, task -> {
            this.busy.remove(id);
            // This applies even when the snapshot is gone.
            if (!wasVanished) {
                this.plugin.vanish().set(player, false, false, true);
            }

            Snapshot snapshot = null;
            Throwable problem = error;
            if (data != null) {
                try {
                    snapshot = Snapshot.fromBytes(data);
                } catch (IOException | RuntimeException e) {
                    problem = e;
                }
            }
            if (snapshot == null) {
                // Nothing to restore: undo what duty changed and report it.
                this.plugin.hotbar().strip(player);
                player.removePotionEffect(PotionEffectType.NIGHT_VISION);
                if (player.getGameMode() == GameMode.SURVIVAL || player.getGameMode() == GameMode.ADVENTURE) {
                    player.setFlying(false);
                    player.setAllowFlight(false);
                }
                player.getPersistentDataContainer().remove(this.dutyKey);
                fail(player, "duty.recover-missing",
                        "The staff snapshot of " + player.getName() + " is missing or unreadable", problem);
                return;
            }
            giveBack(player, snapshot, Reason.COMMAND);
            finish(player, Reason.COMMAND);
            this.plugin.state().messages().send(player, "duty.recovered");
        }, () -> this.busy.remove(id)));
    }

    // -- shutdown ---------------------------------------------------------------------------------------

    /**
     * Takes everybody off duty and closes the snapshot store.
     *
     * @return how many were taken off duty
     */
    public int exitAll() {
        int restored = 0;
        Set<UUID> done = Set.copyOf(this.sessions.keySet());
        for (UUID id : done) {
            Player player = Bukkit.getPlayer(id);
            if (player != null && exit(player, Reason.SHUTDOWN)) {
                restored++;
            }
        }
        // The store is closed before the snapshots are deleted, so no pending write comes after.
        this.store.close();
        for (UUID id : done) {
            try {
                this.store.deleteNow(id);
            } catch (IOException e) {
                this.plugin.getComponentLogger().warn("Couldn't delete the staff snapshot {}: {}", id, e.getMessage());
            }
        }
        return restored;
    }

    /** Gives everybody on duty a fresh hotbar. */
    public void refreshHotbars() {
        for (UUID id : this.sessions.keySet()) {
            Player player = Bukkit.getPlayer(id);
            if (player != null) {
                Tasks.on(this.plugin, player, () -> this.plugin.hotbar().give(player));
            }
        }
    }

    /** Logs a failure under a short reference and tells the player that reference. */
    private void fail(Player player, String key, String log, Throwable error) {
        String ref = Integer.toHexString(ThreadLocalRandom.current().nextInt(0x10000, 0xfffff));
        // The stack trace goes to the log, never onto the player's screen.
        if (error != null) {
            this.plugin.getComponentLogger().error("{} (ref {}).", log, ref, error);
        } else {
            this.plugin.getComponentLogger().error("{} (ref {}).", log, ref);
        }
        this.plugin.state().messages().send(player, key, Messages.text("ref", ref));
        this.plugin.state().config().sounds().play(this.plugin, player, "error");
    }
}
