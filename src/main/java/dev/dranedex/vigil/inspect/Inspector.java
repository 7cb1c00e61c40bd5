package dev.dranedex.vigil.inspect;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Tracks which player each staff member is inspecting and limits what they may change there.
 */
public final class Inspector implements Listener {

    private final Vigil plugin;
    // inspector uuid -> target uuid (which target they are currently viewing)
    private final Map<UUID, UUID> viewing = new ConcurrentHashMap<>();

    public Inspector(Vigil plugin) {
        this.plugin = plugin;
    }

    public boolean inspecting(Player viewer) {
        return viewing.containsKey(viewer.getUniqueId());
    }

    public void inventory(Player viewer, Player target) {
        open(viewer, target, target.getInventory(), "inv.title-real");
    }

    public void enderChest(Player viewer, Player target) {
        open(viewer, target, target.getEnderChest(), "inv.title-ender");
    }

    private void open(Player viewer, Player target, Inventory real, String titleKey) {
        // Opening a new window closes the viewer's current one first, and that close event clears
        // any earlier entry, so the new entry must be stored only after this call.
        InventoryView view = viewer.openInventory(real);
        if (view == null) {
            return;
        }
        viewing.put(viewer.getUniqueId(), target.getUniqueId());
        Messages m = plugin.state().messages();
        String title = LegacyComponentSerializer.legacySection()
                .serialize(m.get(m.language(viewer), titleKey, Messages.text("player", target.getName())));
        try {
            view.setTitle(title);
        } catch (Throwable ignored) {
            // the title is cosmetic; a failed rename is ignored
        }
    }

    // without the edit permission every click is cancelled; off-duty staff are not restricted further
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player viewer) || !inspecting(viewer)) {
            return;
        }
        if (!viewer.hasPermission("vigil.inv.edit")) {
            event.setCancelled(true);
            return;
        }
        if (!plugin.staff().onDuty(viewer)) {
            return;
        }
        ClickType click = event.getClick();
        boolean simple = click == ClickType.LEFT || click == ClickType.RIGHT
                || click == ClickType.DROP || click == ClickType.CONTROL_DROP;
        // allow simple pick/place in the target’s real inventory; block every top-inventory
        // shift/hotbar/number shortcut (which would skip the slot check) and all bottom moves
        if (!simple || event.getClickedInventory() != event.getView().getTopInventory()) {
            event.setCancelled(true);
        }
    }

    // cancel any drag that reaches into the viewer's own (bottom) inventory
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player viewer) || !inspecting(viewer)) {
            return;
        }
        if (!viewer.hasPermission("vigil.inv.edit")) {
            event.setCancelled(true);
            return;
        }
        if (!plugin.staff().onDuty(viewer)) {
            return;
        }
        // Raw slots below the top size belong to the inspected inventory; for a 27-slot ender
        // chest, slots 0 to 26 are allowed and 27 and up are the viewer's own.
        int top = event.getView().getTopInventory().getSize();
        for (int raw : event.getRawSlots()) {
            if (raw >= top) {
                event.setCancelled(true);
                return;
            }
        }
    }

    // return whatever the staffer is still holding on the cursor into the target’s inventory,
    // dropping what does not fit at the target (or the staffer if the target is offline)
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player viewer)) {
            return;
        }
        // The entry is removed even for off-duty staff, so no stale mapping outlives the window.
        UUID targetId = viewing.remove(viewer.getUniqueId());
        if (targetId == null || !plugin.staff().onDuty(viewer)) {
            return;
        }
        ItemStack cursor = event.getView().getCursor();
        if (cursor.isEmpty()) {
            return;
        }
        // The cursor is cleared before the stack moves into the target's inventory, so the same
        // stack is not also given back to the viewer.
        event.getView().setCursor(null);
        // Holds only what did not fit and is empty when the whole stack was placed.
        Map<Integer, ItemStack> left = event.getInventory().addItem(cursor);
        Player target = Bukkit.getPlayer(targetId);
        for (ItemStack rest : left.values()) {
            Player at = target != null ? target : viewer;
            at.getWorld().dropItemNaturally(at.getLocation(), rest);
        }
    }

    // if the inspected player logs out, close every window open on their inventory
    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent event) {
        UUID gone = event.getPlayer().getUniqueId();
        // Closing a window fires onClose, which removes entries while this loop runs; the
        // concurrent map lets the loop go on without failing.
        for (Map.Entry<UUID, UUID> e : viewing.entrySet()) {
            if (e.getValue().equals(gone)) {
                Player viewer = Bukkit.getPlayer(e.getKey());
                if (viewer != null) {
                    viewer.closeInventory();
                }
            }
        }
        // Also drops the quitting player's own entry when they were inspecting someone.
        viewing.remove(gone);
    }
}
