/*
 * Keeps each player's last chatLines() public messages as plain text, keyed by UUID; ReportService
 * copies them into each report it files. A player's entry is dropped when they quit, and on their
 * next message if the setting is zero or less. clear drops all entries at once.
 */
package dev.dranedex.vigil.report;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/** Each player's last public chat lines, kept as evidence for reports. */
public final class ChatLog implements Listener {

    private final Vigil plugin;
    // immutable lists, swapped whole, so reads need no lock
    private final Map<UUID, List<String>> lines = new ConcurrentHashMap<>();

    public ChatLog(Vigil plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled records only messages that went through, after every other
     * listener. The event fires off the main thread, hence the concurrent map.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        int max = plugin.state().config().reports().chatLines();
        UUID id = event.getPlayer().getUniqueId();
        if (max <= 0) {
            lines.remove(id);
            return;
        }
        // merge is atomic per key: the first line is stored as a one-element list, and later lines
        // append and keep only the last max. With max 3 and [a, b, c] kept, a new d gives [b, c,
        // d].
        lines.merge(id, List.of(Messages.plainText(event.message())), (old, line) -> {
            List<String> all = new ArrayList<>(old);
            all.addAll(line);
            return List.copyOf(all.subList(Math.max(0, all.size() - max), all.size()));
        });
    }

    /** The player's kept lines, oldest first. */
    public List<String> lines(UUID player) {
        // A player with no kept lines gets an empty list, never null.
        return lines.getOrDefault(player, List.of());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        lines.remove(event.getPlayer().getUniqueId());
    }

    public void clear() {
        lines.clear();
    }
}
