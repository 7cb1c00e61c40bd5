package dev.dranedex.vigil.alert;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.message.Messages;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Counts each player's watched ores within the window and alerts staff when one reaches its count. */
public final class OreWatch implements Listener {

    private final Vigil plugin;
    // player -> ore -> times of the breaks still inside the window (touched on the player's thread)
    private final Map<UUID, Map<Material, Deque<Long>>> breaks = new ConcurrentHashMap<>();

    public OreWatch(Vigil plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Material ore = event.getBlock().getType();
        PluginConfig.AlertSettings cfg = plugin.state().config().alerts();
        Integer count = cfg.ores().get(ore);
        if (count == null) return;
        Player player = event.getPlayer();
        long now = System.currentTimeMillis();
        Deque<Long> times = breaks.computeIfAbsent(player.getUniqueId(), id -> new ConcurrentHashMap<>())
                .computeIfAbsent(ore, o -> new ArrayDeque<>());
        times.addLast(now);
        while (times.peekFirst() < now - cfg.oreMinutes() * 60_000L) times.pollFirst();
        if (times.size() < count) return;
        times.clear();
        plugin.alerts().send("ore", "alert.ore", "/staff tp " + player.getName(), player, lang -> {
            String name = plugin.state().messages().raw(lang, "ore." + ore.name().toLowerCase(Locale.ROOT));
            return new TagResolver[] {Messages.text("player", player.getName()),
                    Messages.text("ore", name.isEmpty() ? ore.name() : name),
                    Messages.text("count", count), Messages.text("minutes", cfg.oreMinutes())};
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        breaks.remove(event.getPlayer().getUniqueId());
    }

    public void clear() {
        breaks.clear();
    }
}
