/*
 * Bukkit listener that stops staff on duty, or still entering or recovering it, from touching
 * inventories, the world, damage and hunger, and turns clicks with hotbar tools into staff
 * actions. Nearly every handler first asks plugin.staff() whether the player is locked or on duty.
 * The build permission lets on-duty staff change blocks and hit entities, but it never unlocks
 * their inventory. Tool clicks pass through onInteract or onEntityClick, then the cooldown, then
 * use or useOn. The per-player cooldown map is the only state this listener keeps, and it is
 * cleared on quit.
 */
package dev.dranedex.vigil.staff;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.gui.FileMenu;
import dev.dranedex.vigil.gui.Menu;
import dev.dranedex.vigil.gui.PlayersMenu;
import dev.dranedex.vigil.gui.ReportsMenu;
import dev.dranedex.vigil.gui.Subject;
import dev.dranedex.vigil.platform.Tasks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupArrowEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.util.RayTraceResult;

/**
 * Keeps staff members on duty from affecting the world, and handles the tools on their hotbar.
 */
public final class StaffGuard implements Listener {

    /** Minimum time between two tool uses. */
    private static final long TOOL_COOLDOWN_MILLIS = 200;

    /** How far the crosshair looks for a target player. */
    private static final double REACH = 5.0;

    private final Vigil plugin;
    /**
     * Last tool-use time in epoch milliseconds per player UUID. cooling writes it on every tool
     * attempt and onQuit removes the entry.
     */
    private final Map<UUID, Long> lastUse = new ConcurrentHashMap<>();

    public StaffGuard(Vigil plugin) {
        this.plugin = plugin;
    }

    /** On duty, or still in the middle of entering or recovering it. */
    private boolean locked(Player player) {
        // Inventory, death, damage and hunger handlers use this wider check, so a busy player is
        // protected as well. noBuild and onHit check onDuty alone, so a busy player who is not yet
        // on duty can still build and hit.
        return plugin.staff().onDuty(player) || plugin.staff().busy(player);
    }

    private boolean builds(Player player) {
        return player.hasPermission("vigil.staffmode.build");
    }

    // -- lifecycle -------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent event) {
        plugin.staff().recover(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The staff mode is exited before the status bar and jump state are forgotten. The
        // cooldown entry is removed so lastUse holds only online players.
        plugin.staff().exit(player, StaffMode.Reason.QUIT);
        plugin.statusBar().forget(player);
        plugin.jumps().forget(player);
        lastUse.remove(player.getUniqueId());
    }

    // -- inventory -------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent event) {
        // getHolder(false) reads the holder without taking a block-state snapshot.
        InventoryHolder holder = event.getView().getTopInventory().getHolder(false);
        // This check runs before the lock check, so a click in a ContainerView is cancelled for
        // every player, locked or not. This is what keeps that view read-only.
        if (holder instanceof ContainerView) {
            event.setCancelled(true);
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player) || !locked(player)) {
            return;
        }
        // Vigil's own menus and the inspector keep working; everything else stays locked.
        if (holder instanceof Menu || plugin.inspector().inspecting(player)) {
            return;
        }
        event.setCancelled(true);
        // Busy players are blocked too, but only players fully on duty see the flashed message.
        if (plugin.staff().onDuty(player)) {
            plugin.statusBar().flash(player, "duty.locked");
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder(false) instanceof ContainerView) {
            event.setCancelled(true);
            return;
        }
        // Unlike onClick, this has no exception for Vigil menus, so drags are cancelled inside
        // them as well. Only the inspector is exempt.
        if (event.getWhoClicked() instanceof Player player && locked(player)
                && !plugin.inspector().inspecting(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrop(PlayerDropItemEvent event) {
        if (locked(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onSwap(PlayerSwapHandItemsEvent event) {
        if (locked(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player player && locked(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onArrow(PlayerPickupArrowEvent event) {
        if (locked(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (locked(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /** Nothing is dropped or lost when a locked player dies. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDeath(PlayerDeathEvent event) {
        if (!locked(event.getEntity())) {
            return;
        }
        // Keeping the inventory and also clearing the drop list stops items from being both kept
        // and spawned. Keeping the level with zero dropped experience does the same for XP.
        event.setKeepInventory(true);
        event.getDrops().clear();
        event.setKeepLevel(true);
        event.setDroppedExp(0);
    }

    // -- world ------------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // With ignoreCancelled, events already cancelled by an earlier listener skip this check
        // and its flashed message.
        noBuild(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        noBuild(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        noBuild(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        noBuild(event.getPlayer(), event);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onHanging(HangingBreakByEntityEvent event) {
        if (event.getRemover() instanceof Player player) {
            noBuild(player, event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onArmorStand(PlayerArmorStandManipulateEvent event) {
        noBuild(event.getPlayer(), event);
    }

    /** Staff on duty only change the world with the build permission. */
    private void noBuild(Player player, Cancellable event) {
        // Players who are off duty, or on duty with the build permission, pass through untouched.
        if (!plugin.staff().onDuty(player) || builds(player)) {
            return;
        }
        event.setCancelled(true);
        plugin.statusBar().flash(player, "duty.no-build");
    }

    // -- damage -----------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || !locked(player)) {
            return;
        }
        event.setCancelled(true);
        // Cancelling the damage alone would leave the player burning, so the fire ticks are
        // cleared to stop the burn.
        player.setFireTicks(0);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        // This guards the attacker side: an on-duty player without build cannot damage any entity,
        // players included.
        if (event.getDamager() instanceof Player player && plugin.staff().onDuty(player)
                && !builds(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onHunger(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player player && locked(player)) {
            event.setCancelled(true);
        }
    }

    // -- the tools --------------------------------------------------------------------------------------

    /** Right-clicking a player with a tool uses it on that player. */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onEntityClick(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        if (!plugin.staff().onDuty(player)) {
            return;
        }
        // toolOf gives the tool name for a hotbar item, or null for any other item.
        String tool = plugin.hotbar().toolOf(player.getInventory().getItemInMainHand());
        // Vanilla entity interaction is blocked whenever a tool is held. Without a tool, only
        // players with the build permission interact normally.
        if (tool != null || !builds(player)) {
            event.setCancelled(true);
        }
        // The off-hand event is cancelled above but does nothing more, so each right-click uses
        // the tool once.
        if (tool == null || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (!(event.getRightClicked() instanceof Player target)) {
            return;
        }
        // cooling also records the time, so it is checked only after the other early exits.
        if (cooling(player)) {
            return;
        }
        useOn(player, tool, target);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!plugin.staff().onDuty(player)) {
            // A tool held outside of duty is a leftover; take it away.
            if (event.getItem() != null && plugin.hotbar().toolOf(event.getItem()) != null) {
                event.setCancelled(true);
                plugin.hotbar().strip(player);
            }
            return;
        }
        // Physical actions such as stepping on pressure plates are blocked for every on-duty
        // player, whether or not they can build.
        if (event.getAction() == Action.PHYSICAL) {
            event.setCancelled(true);
            return;
        }
        // Only the main hand counts, so a click is handled once.
        if (event.getHand() != EquipmentSlot.HAND) {
            event.setCancelled(true);
            return;
        }
        String tool = plugin.hotbar().toolOf(event.getItem());
        if (tool != null) {
            event.setCancelled(true);
            if (cooling(player)) {
                return;
            }
            // Only left clicks count as left. The compass uses this to choose between jumping to
            // where the player looks and jumping through a wall.
            boolean left = event.getAction() == Action.LEFT_CLICK_AIR
                    || event.getAction() == Action.LEFT_CLICK_BLOCK;
            use(player, tool, left);
            return;
        }

        // Containers open as a read-only view; other blocks are left alone without build.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            Block block = event.getClickedBlock();
            // getState(false) avoids a snapshot. A vanished builder right-clicking a chest still
            // gets the view, while a visible builder falls through to the normal open.
            if (block.getState(false) instanceof Container container
                    && (plugin.vanish().isVanished(player) || !builds(player))) {
                event.setCancelled(true);
                Component title = plugin.state().messages().get(
                        plugin.state().messages().language(player), "view.title",
                        Placeholder.component("block", Component.translatable(block.getType().translationKey())));
                ContainerView.open(player, container.getInventory(), title);
            } else if (!builds(player)) {
                event.setUseInteractedBlock(Event.Result.DENY);
                event.setUseItemInHand(Event.Result.DENY);
            }
        }
    }

    private void use(Player player, String tool, boolean left) {
        switch (tool) {
            case "compass" -> {
                if (left) {
                    plugin.jumps().toLook(player);
                } else {
                    plugin.jumps().throughWall(player);
                }
            }
            case "next" -> plugin.jumps().next(player);
            case "vanish" -> plugin.vanish().set(player, !plugin.vanish().isVanished(player), true, true);
            case "reports" -> ReportsMenu.open(plugin, player);
            // Target tools first try the player under the crosshair. If there is none, a players
            // menu opens, and its callback sends the chosen player through useOn.
            case "file", "follow", "freeze" -> {
                Player target = lookingAt(player);
                if (target != null) {
                    useOn(player, tool, target);
                } else {
                    new PlayersMenu(plugin, player, tool,
                            chosen -> useOn(player, tool, chosen)).open();
                }
            }
            default -> {
                // Unknown tools do nothing.
            }
        }
    }

    /** The visible player the crosshair is on, within reach. */
    private Player lookingAt(Player player) {
        var eye = player.getEyeLocation();
        // The ray starts at the eye and runs up to REACH blocks, widened by 0.4. The filter skips
        // the staff member, whose own hitbox the ray starts inside, and any player they cannot
        // see.
        RayTraceResult hit = player.getWorld().rayTraceEntities(
                eye, eye.getDirection(), REACH, 0.4,
                entity -> entity instanceof Player other && !other.equals(player) && player.canSee(other));
        // Null when the ray hits no matching player within reach.
        return hit != null && hit.getHitEntity() instanceof Player target ? target : null;
    }

    private void useOn(Player player, String tool, Player target) {
        switch (tool) {
            case "file" -> FileMenu
                    .open(plugin, player, Subject.of(target), null);
            case "follow" -> plugin.follow().start(player, target);
            case "freeze" -> {
                // Any open inventory, such as the players menu the target may have been picked
                // from, is closed before the freeze is toggled.
                player.closeInventory();
                plugin.freeze().toggle(player, target);
            }
            // Tools without a target form fall back to a right-click use. For example,
            // right-clicking a player with the compass runs throughWall. This never recurses back,
            // because use calls useOn only for file, follow and freeze.
            default -> use(player, tool, false);
        }
    }

    private boolean cooling(Player player) {
        long now = System.currentTimeMillis();
        // put returns the previous time and stores the new one in the same step, so even a blocked
        // attempt resets the clock. For example, a use at 1000 followed by a click at 1150 is
        // blocked (150 < 200) and stores 1150; a click at 1400 then passes (250).
        Long last = lastUse.put(player.getUniqueId(), now);
        // The very first use, with no stored time, is never blocked.
        return last != null && now - last < TOOL_COOLDOWN_MILLIS;
    }

    // -- flight -----------------------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGameMode(PlayerGameModeChangeEvent event) {
        // At MONITOR with ignoreCancelled, this runs only once the game mode change has actually
        // gone through.
        keepFlying(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorld(PlayerChangedWorldEvent event) {
        keepFlying(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        keepFlying(event.getPlayer());
    }

    /** Restored a tick later, once whatever changed the player has finished doing so. */
    private void keepFlying(Player player) {
        if (!plugin.staff().onDuty(player)) {
            return;
        }
        Tasks.next(plugin, player, () -> {
            // Duty is checked again because the player may have left duty before the task runs.
            if (plugin.staff().onDuty(player)) {
                player.setAllowFlight(true);
            }
        });
    }
}
