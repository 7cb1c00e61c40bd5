package dev.dranedex.vigil.chat;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.platform.Tasks;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/** A private channel only {@code vigil.staffchat} holders can read. */
public final class StaffChat implements Listener {

    private final Vigil plugin;

    /** Players with the channel toggled, so their ordinary messages go to staff. */
    private final Set<UUID> inside = ConcurrentHashMap.newKeySet();

    public StaffChat(Vigil plugin) {
        this.plugin = plugin;
    }

    public boolean inside(Player player) {
        return inside.contains(player.getUniqueId());
    }

    /** Flip the channel for a player and say so. */
    public void toggle(Player player) {
        Messages m = plugin.state().messages();
        if (inside.remove(player.getUniqueId())) {
            m.send(player, "staffchat.off");
        } else {
            inside.add(player.getUniqueId());
            m.send(player, "staffchat.on", Messages.text("prefix-tip", ""));
        }
        plugin.statusBar().refresh(player);
    }

    /** Deliver one line to every staff member, plus console, logging it. */
    public void send(CommandSender from, String text) {
        if (text.isBlank()) return;
        Messages m = plugin.state().messages();
        String name = from.getName();
        boolean sentToSomeone = false;

        for (Player reader : Bukkit.getOnlinePlayers()) {
            if (!reader.hasPermission("vigil.staffchat")) continue;
            sentToSomeone |= !reader.equals(from);
            Tasks.on(plugin, reader, () -> m.send(reader, "staffchat.line",
                    Messages.text("player", name), Messages.text("message", text)));
        }

        // A non-player sender sees its own line echoed back.
        if (!(from instanceof Player)) {
            m.send(from, "staffchat.line", Messages.text("player", name), Messages.text("message", text));
        } else if (!sentToSomeone) {
            m.send(from, "staffchat.alone");
        }

        plugin.getComponentLogger().info(m.plain("staffchat.console",
                Messages.text("player", name), Messages.text("message", text)));
    }

    // Lowest priority runs first: take the line before other chat listeners see it.
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (!inside(player) || plugin.prompts().waiting(player.getUniqueId())) return;
        if (!player.hasPermission("vigil.staffchat")) {
            // Permission revoked while toggled: leave the channel silently.
            inside.remove(player.getUniqueId());
            return;
        }
        event.setCancelled(true);
        send(player, PlainTextComponentSerializer.plainText().serialize(event.originalMessage()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        inside.remove(event.getPlayer().getUniqueId());
    }

    /** Forget every toggle. */
    public void clear() {
        inside.clear();
    }
}
