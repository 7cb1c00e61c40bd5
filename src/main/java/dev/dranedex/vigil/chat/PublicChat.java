package dev.dranedex.vigil.chat;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.message.Times;
import dev.dranedex.vigil.platform.Tasks;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Moderation over the public chat: lockdown, slow mode and clearing. Staff
 * with {@code vigil.chat} are exempt from slow mode and keep talking through
 * a lockdown.
 */
public final class PublicChat implements Listener {

    /** How many blank lines a clear prints. */
    private static final int CLEAR_LINES = 120;

    private final Vigil plugin;

    /** While true, only staff can speak. */
    private volatile boolean locked;
    /** Seconds between each message a regular player may send. 0 = off. */
    private volatile int slowSeconds;
    /**
     * Time in epoch milliseconds of each player's last accepted message. It is a concurrent map
     * because async chat threads write it while quits and staff commands also touch it.
     */
    private final Map<UUID, Long> lastMessage = new ConcurrentHashMap<>();

    public PublicChat(Vigil plugin) {
        this.plugin = plugin;
    }

    public boolean locked() {
        return locked;
    }

    public int slowSeconds() {
        return slowSeconds;
    }

    /** Flip the lockdown on or off. */
    public void toggleLock(CommandSender staff) {
        locked = !locked;
        broadcast(locked ? "publicchat.locked" : "publicchat.unlocked",
                Messages.text("staff", staff.getName()));
    }

    /** Set the slow-mode delay. Zero switches it off and clears waiting clocks. */
    public void slow(CommandSender staff, int seconds) {
        // Negatives become 0 (off), and anything above an hour is capped at 3600.
        slowSeconds = Math.clamp(seconds, 0, 3600);
        if (slowSeconds == 0) {
            lastMessage.clear();
            broadcast("publicchat.slow-off", Messages.text("staff", staff.getName()));
        } else {
            broadcast("publicchat.slow-on", Messages.text("staff", staff.getName()),
                    Messages.text("seconds", slowSeconds));
        }
    }

    /** Print blank lines so every player's chat is wiped. */
    public void clear(CommandSender staff) {
        Messages m = plugin.state().messages();
        for (Player player : Bukkit.getOnlinePlayers()) {
            Tasks.on(plugin, player, () -> {
                for (int i = 0; i < CLEAR_LINES; i++) player.sendMessage(Component.empty());
                m.send(player, player.hasPermission("vigil.chat")
                        ? "publicchat.cleared-staff" : "publicchat.cleared",
                        Messages.text("staff", staff.getName()));
            });
        }
        // A console or other non-player sender gets no reply from the loop, so it is confirmed
        // here.
        if (!(staff instanceof Player)) {
            m.send(staff, "publicchat.cleared-staff", Messages.text("staff", staff.getName()));
        }
    }

    /** Send a notice to every player and to console. */
    private void broadcast(String key, TagResolver... tags) {
        Messages m = plugin.state().messages();
        for (Player player : Bukkit.getOnlinePlayers()) {
            Tasks.on(plugin, player, () -> m.send(player, key, tags));
        }
        // Console receives the same notice as plain text.
        plugin.getComponentLogger().info(m.plain(key, tags));
    }

    /** Lift the lockdown, switch slow mode off and drop every stopwatch. */
    public void reset() {
        locked = false;
        slowSeconds = 0;
        lastMessage.clear();
    }

    /**
     * LOW priority runs this before NORMAL listeners. Messages some other listener already
     * cancelled are skipped.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        // Answers to waiting prompts pass through, lockdown or not.
        if (player.hasPermission("vigil.chat") || plugin.prompts().waiting(player.getUniqueId())) return;

        Messages m = plugin.state().messages();

        if (locked) {
            event.setCancelled(true);
            m.send(player, "publicchat.locked-you");
            return;
        }
        if (slowSeconds <= 0) return;

        long now = System.currentTimeMillis();
        long last = lastMessage.getOrDefault(player.getUniqueId(), 0L);
        // The 1000L keeps the sum in long. With 5s slow mode, last=10000 and now=12000, left=3000
        // ms. A player with no entry has last=0, so the first message always passes.
        long left = last + slowSeconds * 1000L - now;
        if (left > 0) {
            event.setCancelled(true);
            m.send(player, "publicchat.slow-you",
                    Messages.text("time", Times.span(m, m.language(player), left)));
            return;
        }
        // Only messages that get through restart the clock. Blocked attempts do not extend the
        // wait.
        lastMessage.put(player.getUniqueId(), now);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Forgetting quitters keeps the map bounded, and a rejoining player starts with no wait.
        lastMessage.remove(event.getPlayer().getUniqueId());
    }
}
