package dev.dranedex.vigil.alert;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells staff when a joining player shares an address with other accounts.
 *
 * <p>Registered after PlayerRecords, so the join's own address is stored before the lookup
 * (both run in order on the database thread).
 */
public final class AltWatch implements Listener {

    private final Vigil plugin;

    public AltWatch(Vigil plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String name = player.getName();
        plugin.records().alts(player.getUniqueId(), plugin.state().config().accountsDays()).thenAccept(alts -> {
            if (alts.isEmpty()) return;
            player.getScheduler().run(plugin, t -> plugin.alerts().send("alt", "alert.alt", "/staff file " + name, player,
                    Messages.text("player", name), Messages.text("alts", String.join(", ", alts))), null);
        });
    }
}
