package dev.dranedex.vigil.platform;

import dev.dranedex.vigil.Vigil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Runs work on the thread that owns a player, as Folia requires. */
public final class Tasks {

    private Tasks() {
    }

    /** Runs at once when already on the player's region thread, else through the player's scheduler. */
    public static void on(Vigil plugin, Player player, Runnable action) {
        if (Bukkit.isOwnedByCurrentRegion(player)) {
            action.run();
        } else {
            player.getScheduler().run(plugin, task -> action.run(), null);
        }
    }

    /** Runs one tick later on the player's scheduler. */
    public static void next(Vigil plugin, Player player, Runnable action) {
        player.getScheduler().runDelayed(plugin, task -> action.run(), null, 1L);
    }
}
