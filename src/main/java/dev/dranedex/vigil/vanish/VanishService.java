package dev.dranedex.vigil.vanish;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.platform.Tasks;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockReceiveGameEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataType;

/**
 * Vanish for staff.
 *
 * <p>Bukkit owns actual entity visibility, so hiding a player is a call per viewer. The rest is ours
 * to quiet: join, quit, death and advancement messages, mob targeting, pickups, pressure plates,
 * vibrations, chat and the server-list count. The fake join/leave line is composed of standard
 * translatable components, so each client renders it in its own language.
 *
 * <p>When remembering is enabled, state is kept in a persistent-data byte on the player, so a player
 * who was vanished is vanished again on the next join.
 */
public final class VanishService implements Listener {

    private final Vigil plugin;

    private final NamespacedKey vanishKey;

    /** Who is currently vanished, so joins and listings can be answered without touching the entity. */
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    public VanishService(Vigil plugin) {
        this.plugin = plugin;
        this.vanishKey = new NamespacedKey(plugin, "vanished");
    }

    public boolean isVanished(Player player) {
        return vanished.contains(player.getUniqueId());
    }

    public int count() {
        return vanished.size();
    }

    /** True for players who may see vanished players. */
    public static boolean canSee(Player viewer) {
        return viewer.hasPermission("vigil.vanish.see");
    }

    // ---- the switch -------------------------------------------------------------------------

    public void set(Player player, boolean on, boolean tellSelf, boolean announce) {
        if (on == isVanished(player)) return;
        PluginConfig.Vanish cfg = plugin.state().config().vanish();
        Messages m = plugin.state().messages();

        if (on) {
            vanished.add(player.getUniqueId());
            if (cfg.remember()) player.getPersistentDataContainer().set(vanishKey, PersistentDataType.BYTE, (byte) 1);
        } else {
            vanished.remove(player.getUniqueId());
            player.getPersistentDataContainer().remove(vanishKey);
        }

        worldIgnores(player, on);

        // Visibility is changed on each viewer's own thread, which on Folia may not be this one.
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(player)) continue;
            Tasks.on(plugin, viewer, () -> {
                if (canSee(viewer)) {
                    if (announce) m.send(viewer, on ? "vanish.notice-on" : "vanish.notice-off",
                            Messages.text("player", player.getName()));
                    return;
                }
                if (on) viewer.hidePlayer(plugin, player);
                else viewer.showPlayer(plugin, player);
                // The fake line goes to every other viewer who cannot see vanished players.
                // Sent locally per receiver — nothing is broadcast.
                if (announce && cfg.fakeMessages()) {
                    viewer.sendMessage(fakeMessage(player, !on));
                }
            });
        }

        if (plugin.staff().onDuty(player)) plugin.hotbar().give(player);
        plugin.statusBar().refresh(player);
        if (tellSelf) {
            m.send(player, on ? "vanish.on" : "vanish.off");
            plugin.state().config().sounds().play(plugin, player, on ? "vanish-on" : "vanish-off");
        }
    }

    /** Drop a player's vanish state, both in memory and in persistent data. */
    public void forget(Player player) {
        vanished.remove(player.getUniqueId());
        player.getPersistentDataContainer().remove(vanishKey);
        worldIgnores(player, false);
    }

    // ---- the fake chat line --------------------------------------------------------------

    private static Component fakeMessage(Player player, boolean joined) {
        return Component.translatable(joined ? "multiplayer.player.joined" : "multiplayer.player.left",
                NamedTextColor.YELLOW, Component.text(player.getName()));
    }

    private static void worldIgnores(Player player, boolean on) {
        player.setSleepingIgnored(on);
        player.setAffectsSpawning(!on);
        player.setCollidable(!on);
    }

    /** Make every vanished player visible to everyone again and clear the vanished set. */
    public void showAll() {
        for (UUID id : Set.copyOf(vanished)) {
            Player player = Bukkit.getPlayer(id);
            if (player == null) continue;
            worldIgnores(player, false);
            for (Player viewer : Bukkit.getOnlinePlayers()) viewer.showPlayer(plugin, player);
        }
        vanished.clear();
    }

    // ---- lifecycle --------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Restore first: everything below reads `vanished`.
        if (player.getPersistentDataContainer().has(vanishKey)) {
            if (plugin.state().config().vanish().remember() && player.hasPermission("vigil.vanish")) {
                vanished.add(player.getUniqueId());
                worldIgnores(player, true);
                for (Player viewer : Bukkit.getOnlinePlayers()) {
                    if (!viewer.equals(player) && !canSee(viewer)) {
                        Tasks.on(plugin, viewer, () -> viewer.hidePlayer(plugin, player));
                    }
                }
                event.joinMessage(null);
                plugin.statusBar().refresh(player);
            } else {
                player.getPersistentDataContainer().remove(vanishKey); // remember off or right revoked
            }
        }
        if (!isVanished(player)) {
            // Viewers still hide a player who left vanished (or on duty); show them again.
            for (Player viewer : Bukkit.getOnlinePlayers()) Tasks.on(plugin, viewer, () -> viewer.showPlayer(plugin, player));
        }
        if (!canSee(player)) {
            // Hide everyone already vanished from the joining player.
            for (UUID id : vanished) {
                Player hidden = Bukkit.getPlayer(id);
                if (hidden != null && !hidden.equals(player)) {
                    player.hidePlayer(plugin, hidden);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent event) {
        if (vanished.remove(event.getPlayer().getUniqueId())) event.quitMessage(null);
    }

    // ---- things hearing and not seeing -----------------------------------------------------

    /** Mobs do not aggro players who are not there. */
    @EventHandler(ignoreCancelled = true)
    public void onTarget(EntityTargetEvent event) {
        if (event.getTarget() instanceof Player p && isVanished(p)) event.setCancelled(true);
    }

    /** Vanished players pick up no items unless the config allows it. */
    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player p && isVanished(p)
                && !plugin.state().config().vanish().pickupItems()) event.setCancelled(true);
    }

    /** No pressure plates, tripwires, or turtle eggs as a way of telling where someone stands. */
    @EventHandler
    public void onStep(PlayerInteractEvent event) {
        if (event.getAction() == Action.PHYSICAL && isVanished(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /** Sculk shriekers and vibration sensors sense sounds, not visibility. */
    @EventHandler(ignoreCancelled = true)
    public void onVibration(BlockReceiveGameEvent event) {
        if (event.getEntity() instanceof Player p && isVanished(p)) event.setCancelled(true);
    }

    /** No "so-and-so was slain". */
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        if (isVanished(event.getEntity())) event.deathMessage(null);
    }

    @EventHandler
    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        if (isVanished(event.getPlayer())) event.message(null);
    }

    /** Optional: stay quiet while hidden. Bypass prefix passes a message through trimmed. */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        PluginConfig.Vanish cfg = plugin.state().config().vanish();
        if (!cfg.blockChat() || !isVanished(player)) return;
        // Staff in a prompt are composing an answer, not talking — let it through.
        if (plugin.prompts().waiting(player.getUniqueId())) return;
        String text = PlainTextComponentSerializer.plainText()
                .serialize(event.originalMessage());
        if (text.startsWith(cfg.chatBypass()) && text.length() > cfg.chatBypass().length()) {
            event.message(Component.text(
                    text.substring(cfg.chatBypass().length()).stripLeading()));
            return;
        }
        event.setCancelled(true);
        plugin.state().messages().send(player, "vanish.chat-blocked",
                Messages.text("bypass", cfg.chatBypass()));
    }

    /** Remove online vanished players from the server-list count and sample. */
    @EventHandler
    public void onPing(PaperServerListPingEvent event) {
        if (vanished.isEmpty()) return;
        int hidden = 0;
        for (UUID id : vanished) if (Bukkit.getPlayer(id) != null) hidden++;
        event.setNumPlayers(Math.max(0, event.getNumPlayers() - hidden));
        event.getListedPlayers().removeIf(listed -> vanished.contains(listed.id()));
    }
}
