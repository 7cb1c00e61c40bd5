/*
 * Keeps two maps keyed by player UUID: one holds the name of the staff member who froze each
 * player, the other holds that player's repeating reminder task. toggle chooses between hold and
 * release, which set or clear the map entry, the persistent mark, the locked freeze ticks and the
 * task together. The event handlers consult only the in-memory map through isFrozen, and most
 * cancel the event at LOWEST priority so later handlers see it already cancelled. onQuit drops the
 * memory entry but keeps the mark, logs the quit and runs the configured console commands, and
 * onJoin rebuilds the freeze from that mark.
 */
package dev.dranedex.vigil.freeze;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.platform.Tasks;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

// Freezes players for staff: holds them in place, blocks their actions and
// commands, and routes their chat to staff only. The freeze is kept in the
// player's persistent data so it survives a rejoin.

public final class FreezeService implements Listener {

    private final Vigil plugin;
    private final NamespacedKey frozenKey;
    /**
     * Maps each frozen player to the staff name that froze them. It is a concurrent map because
     * onChat reads it from the asynchronous chat event.
     */
    private final Map<UUID, String> frozen = new ConcurrentHashMap<>();
    /**
     * Holds one repeating task per frozen player. hold replaces and cancels the previous task, and
     * release, onQuit and stopAll each cancel it.
     */
    private final Map<UUID, ScheduledTask> tasks = new ConcurrentHashMap<>();

    public FreezeService(final Vigil plugin) {
        this.plugin = plugin;
        // The value stored under this key is the staff name, the same string kept in the frozen
        // map.
        this.frozenKey = new NamespacedKey(plugin, "frozen");
    }

    /**
     * Checks memory only, so a player who still carries the persistent mark but has not rejoined
     * counts as not frozen here.
     */
    public boolean isFrozen(final Player player) {
        return this.frozen.containsKey(player.getUniqueId());
    }

    @Nullable
    public String by(final UUID uuid) {
        // Returns null when the player is not in the map.
        return this.frozen.get(uuid);
    }

    public int count() {
        // onQuit removes entries, so this counts frozen players who are online now.
        return this.frozen.size();
    }

    /**
     * Freezes the player, or releases them if they're already frozen.
     */
    public void toggle(final CommandSender staff, final Player target) {

        final Messages m = this.plugin.state().messages();

        // The release branch comes before the self and exempt checks, so a frozen player can
        // always be released, even one who has since gained the exempt permission.
        if (isFrozen(target)) {

            release(target);

            // The unfreeze entry has an empty detail, while the freeze entry records where the
            // player stood.
            this.plugin.journal().log(target.getUniqueId(), "unfrozen", staff.getName(), "");

            m.send(staff, "freeze.done-off", Messages.text("player", target.getName()));
            m.send(target, "freeze.released");
            notifyStaff(staff, "freeze.notice-off", target, staff.getName());

            return;

        }

        // The self and exempt checks apply only to freezing.
        if (staff.equals(target)) {
            m.send(staff, "freeze.self");
            return;
        }

        if (target.hasPermission("vigil.freeze.exempt")) {
            m.send(staff, "freeze.exempt", Messages.text("player", target.getName()));
            return;
        }

        // hold also puts the player in the map before the log and notices below run.
        hold(target, staff.getName(), true);

        this.plugin.journal().log(target.getUniqueId(), "frozen", staff.getName(), where(target));

        m.send(staff, "freeze.done-on", Messages.text("player", target.getName()));

        // Console senders have no sound to hear, so the sound plays only for a player.
        if (staff instanceof final Player player) {
            this.plugin.state().config().sounds().play(this.plugin, player, "freeze");
        }

        notifyStaff(staff, "freeze.notice-on", target, staff.getName());

    }

    private void hold(final Player target, final String by, final boolean explain) {

        // The map entry is written first, so isFrozen is already true when the inventory is closed
        // and the title is shown.
        this.frozen.put(target.getUniqueId(), by);
        target.getPersistentDataContainer().set(this.frozenKey, PersistentDataType.STRING, by);

        // The open inventory is closed here because onOpen and onClick then stop any further
        // inventory use.
        target.closeInventory();

        // The freeze ticks are filled to the maximum and locked, so the frost overlay stays; the
        // task below refills them every run.
        target.setFreezeTicks(target.getMaxFreezeTicks());
        target.lockFreezeTicks(true);

        final Messages m = this.plugin.state().messages();
        final String lang = m.language(target);

        if (explain) {
            // The title fades in over 200 ms, stays for 6 seconds and fades out over 800 ms.
            target.showTitle(Title.title(
                    m.get(lang, "freeze.title"),
                    m.get(lang, "freeze.subtitle"),
                    Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(6), Duration.ofMillis(800))
            ));
            m.sendList(target, "freeze.explain");

            this.plugin.state().config().sounds().play(this.plugin, target, "frozen");
        }

        // Keeps the frost topped up and the action bar shown while frozen;
        // an earlier task for the same player is cancelled.

        final ScheduledTask old = this.tasks.put(target.getUniqueId(), target.getScheduler().runAtFixedRate(this.plugin, task -> {

            // The task stops itself once the player has left the map, even if nothing cancelled
            // it.
            if (!isFrozen(target)) {
                task.cancel();
                return;
            }

            // The task first runs after 1 tick and then every 30 ticks, which is 1.5 seconds at 20
            // ticks per second.
            target.setFreezeTicks(target.getMaxFreezeTicks());
            this.plugin.state().messages().actionBar(target, "freeze.bar");

        }, () -> this.tasks.remove(target.getUniqueId()), 1L, 30L));

        // The old task is cancelled only after the new one is in the map, so the player always has
        // a task.
        if (old != null) {
            old.cancel();
        }

    }

    private void release(final Player target) {

        // The map entry is removed first, so the repeating task, if it runs again, cancels itself.
        this.frozen.remove(target.getUniqueId());

        final ScheduledTask task = this.tasks.remove(target.getUniqueId());

        if (task != null) {
            task.cancel();
        }

        // Removing the mark stops onJoin from freezing the player again.
        target.getPersistentDataContainer().remove(this.frozenKey);

        // Unlocking comes before zeroing the ticks, because locked ticks would not thaw.
        target.lockFreezeTicks(false);
        target.setFreezeTicks(0);
        target.clearTitle();
        // An empty action bar replaces the last freeze.bar line.
        target.sendActionBar(Component.empty());

    }

    /**
     * Drops every freeze held in memory and cancels their tasks.
     */
    public void stopAll() {

        // Only players who are online have their freeze ticks unlocked here. Their tick count and
        // title are left as they are.
        for (final UUID id : this.frozen.keySet()) {

            final Player player = Bukkit.getPlayer(id);

            if (player != null) {
                player.lockFreezeTicks(false);
            }

        }

        // Tasks are cancelled before both maps are cleared, so none of them is lost from the map
        // while still running.
        for (final ScheduledTask task : this.tasks.values()) {
            task.cancel();
        }

        this.tasks.clear();
        this.frozen.clear();

        // The persistent mark stays, so the player is frozen again on their next join.

    }

    /**
     * Sends a staff message to the frozen player and to every online staff member.
     */
    public void reply(final CommandSender staff, final Player target, final String text) {

        final Messages m = this.plugin.state().messages();

        if (!isFrozen(target)) {
            m.send(staff, "freeze.not-frozen", Messages.text("player", target.getName()));
            return;
        }

        // A staff player who holds vigil.freeze sees their own line in this loop. A player staff
        // member without that permission gets no copy.
        for (final Player reader : Bukkit.getOnlinePlayers()) {
            if (reader.equals(target) || reader.hasPermission("vigil.freeze")) {
                m.send(reader, "freeze.chat-staff",
                        Messages.text("staff", staff.getName()),
                        Messages.text("player", target.getName()),
                        Messages.text("message", text));
            }
        }

        // The console is not among the online players, so it gets its copy of the line here.
        if (!(staff instanceof Player)) {

            m.send(staff, "freeze.chat-staff",
                    Messages.text("staff", staff.getName()),
                    Messages.text("player", target.getName()),
                    Messages.text("message", text));

        }

    }

    // Tells online staff, other than the one given and the target, about the target.

    private void notifyStaff(@Nullable final CommandSender except, final String key, final Player target, final String staff) {

        final Messages m = this.plugin.state().messages();

        for (final Player reader : Bukkit.getOnlinePlayers()) {

            // except may be null. In that case equals returns false, and only the target and
            // players without permission are skipped.
            if (reader.equals(except) || reader.equals(target) || !reader.hasPermission("vigil.freeze")) {
                continue;
            }

            // Each reader gets the line in their own language, and clicking it runs /staff file
            // for the target.
            Tasks.on(this.plugin, reader, () -> reader.sendMessage(
                    m.get(m.language(reader), key,
                            Messages.text("player", target.getName()),
                            Messages.text("staff", staff))
                            .clickEvent(ClickEvent.runCommand("/staff file " + target.getName()))));

        }

    }

    private static String where(final Player player) {

        // Produces the world name followed by block coordinates, for example "world 10, 64, -3".
        final Location at = player.getLocation();
        return at.getWorld().getName() + " " + at.getBlockX() + ", " + at.getBlockY() + ", " + at.getBlockZ();
    }

    // A player who left frozen is frozen again when they come back.

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(final PlayerJoinEvent event) {

        // This runs at MONITOR, after every other join handler.
        final Player player = event.getPlayer();

        final String by = player.getPersistentDataContainer().get(this.frozenKey, PersistentDataType.STRING);

        // No mark means the player was not frozen when they left, or was released.
        if (by == null) {
            return;
        }

        // The freeze is rebuilt under the stored staff name, and the explanation is shown again.
        hold(player, by, true);
        notifyStaff(null, "freeze.notice-back", player, by);

    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(final PlayerQuitEvent event) {

        final Player player = event.getPlayer();

        // The staff name removed here doubles as the frozen test, since null means the player was
        // not frozen.
        final String by = this.frozen.remove(player.getUniqueId());

        // The task is cancelled even when by is null, so no task outlives the player.
        final ScheduledTask task = this.tasks.remove(player.getUniqueId());

        if (task != null) {
            task.cancel();
        }

        if (by == null) {
            return;
        }

        // Only the memory entry is dropped; the persistent mark stays, so onJoin freezes the
        // player again.
        player.lockFreezeTicks(false);

        this.plugin.journal().log(player.getUniqueId(), "quit-frozen", by, where(player));

        notifyStaff(null, "freeze.notice-quit", player, by);

        this.plugin.discord().send("frozen-quit", 0x7FB6FF,
                Messages.text("player", player.getName()),
                Messages.text("staff", by));

        // Each configured command has its placeholders filled and any leading slash removed before
        // the console runs it. For example, "/kick <player>" for a player named Steve becomes
        // "kick Steve".
        for (final String command : this.plugin.state().config().freeze().onQuitCommands()) {

            final String line = command.replace("<player>", player.getName()).replace("<staff>", by);

            // The command is dispatched as the console, on the global region scheduler.
            Bukkit.getGlobalRegionScheduler().execute(this.plugin, () ->
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                            line.startsWith("/") ? line.substring(1) : line));

        }

    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onMove(final PlayerMoveEvent event) {

        // Pure head turns have no change of position, so they pass without a check.
        if (!event.hasChangedPosition() || !isFrozen(event.getPlayer())) {
            return;
        }

        final Location from = event.getFrom();
        final Location to = event.getTo();

        // Straight falls are let through; otherwise the position is held,
        // while the player may still look around.

        if (to.getY() < from.getY() && to.getX() == from.getX() && to.getZ() == from.getZ()) {
            // A fall passes only when X and Z are exactly unchanged, so a fall with any sideways
            // drift is held like other movement.
            return;
        }

        // The player is sent back to the old position with the new yaw and pitch. For example,
        // from (5, 64, 5) to (5.3, 64, 5) returns to (5, 64, 5) facing the new way.
        final Location stay = from.clone();
        stay.setYaw(to.getYaw());
        stay.setPitch(to.getPitch());

        event.setTo(stay);

    }

    // Only the configured commands are let through.

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(final PlayerCommandPreprocessEvent event) {

        final Player player = event.getPlayer();

        if (!isFrozen(player)) {
            return;
        }

        // The first word after the slash is taken and lowercased, so "/Msg Bob hi" gives "msg". A
        // namespaced form such as "minecraft:msg" is a different label and must be listed on its
        // own.
        final String label = event.getMessage().substring(1).split(" ", 2)[0].toLowerCase(Locale.ROOT);

        if (this.plugin.state().config().freeze().allowedCommands().contains(label)) {
            return;
        }

        // Cancelling stops the command from running, and the player is told why.
        event.setCancelled(true);
        this.plugin.state().messages().send(player, "freeze.no-command");

    }

    // A frozen player's chat goes only to staff and to themselves, unless
    // a Vigil prompt is waiting for their answer.

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(final AsyncChatEvent event) {

        final Player player = event.getPlayer();

        if (!isFrozen(player) || this.plugin.prompts().waiting(player.getUniqueId())) {
            return;
        }

        // Cancelling stops the normal broadcast; the loop below sends the player's text itself.
        event.setCancelled(true);

        // The message is reduced to plain text, so any formatting in it is dropped.
        final String text = PlainTextComponentSerializer
                .plainText().serialize(event.originalMessage());

        final Messages m = this.plugin.state().messages();

        for (final Player reader : Bukkit.getOnlinePlayers()) {

            final boolean staff = reader.hasPermission("vigil.freeze");

            // Only staff and the sender receive the line. Everyone else is skipped.
            if (!staff && !reader.equals(player)) {
                continue;
            }

            // Each reader gets the line in their own language.

            final String lang = m.language(reader);

            Component line = m.get(lang, "freeze.chat-frozen",
                    Messages.text("player", player.getName()),
                    Messages.text("message", text));

            // The reply button goes only to staff other than the sender. It suggests "/staff reply
            // <name> " so staff can type the rest.
            if (staff && !reader.equals(player)) {

                line = line.append(m.get(lang, "freeze.chat-reply")
                        .clickEvent(ClickEvent.suggestCommand("/staff reply " + player.getName() + " ")));

            }

            reader.sendMessage(line);

        }

    }

    // Frozen players take no damage.

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDamage(final EntityDamageEvent event) {
        // Every damage cause is cancelled, falls included, so the falls that onMove lets through
        // do no harm.
        if (event.getEntity() instanceof final Player player && isFrozen(player)) {
            event.setCancelled(true);
        }
    }

    // ...and deal none.

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onHit(final EntityDamageByEntityEvent event) {
        // Only direct hits by the player are cancelled here; damage from arrows or other
        // projectiles has the projectile as the damager.
        if (event.getDamager() instanceof final Player player && isFrozen(player)) {
            event.setCancelled(true);
        }
    }

    // Pearl, chorus fruit and consumable teleports are blocked; causes are compared by name.

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onTeleport(final PlayerTeleportEvent event) {
        final String cause = event.getCause().name();
        // Any other cause passes; a staff teleport by command, for example, still moves a frozen
        // player.
        if (isFrozen(event.getPlayer()) && (cause.equals("ENDER_PEARL") || cause.equals("CHORUS_FRUIT") || cause.equals("CONSUMABLE_EFFECT"))) {
            event.setCancelled(true);
        }
    }

    /**
     * This handler has no ignoreCancelled, so it also sees interact events that arrive already
     * cancelled, and keeps them cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(final PlayerInteractEvent event) {
        if (isFrozen(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onClick(final InventoryClickEvent event) {
        // Only players are handled; any other clicker is left alone.
        if (event.getWhoClicked() instanceof final Player player) {
            stop(player, event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onOpen(final InventoryOpenEvent event) {
        if (event.getPlayer() instanceof final Player player) {
            stop(player, event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDrop(final PlayerDropItemEvent event) {
        stop(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPickup(final EntityPickupItemEvent event) {
        if (event.getEntity() instanceof final Player player) {
            stop(player, event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onSwap(final PlayerSwapHandItemsEvent event) {
        stop(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onConsume(final PlayerItemConsumeEvent event) {
        stop(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBreak(final BlockBreakEvent event) {
        stop(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlace(final BlockPlaceEvent event) {
        stop(event.getPlayer(), event);
    }

    /**
     * This shared helper cancels the event only when the player is in the frozen map.
     */
    private void stop(final Player player, final Cancellable event) {
        if (isFrozen(player)) {
            event.setCancelled(true);
        }
    }

}
