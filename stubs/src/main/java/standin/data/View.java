// Stand-in for Paper's InventoryView implementation: raw slots are the top's, then main 9-35, then hotbar 0-8.
package standin.data;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

public final class View implements InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private Component title;

    public View(Inventory top, HumanEntity player, Component title) { this.top = top; this.player = player; this.title = title; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public HumanEntity getPlayer() { return player; }
    public Inventory getInventory(int rawSlot) { return rawSlot < 0 ? null : rawSlot < top.getSize() ? top : getBottomInventory(); }
    public int convertSlot(int rawSlot) { int s = rawSlot - top.getSize(); return s < 0 ? rawSlot : s >= 27 ? s - 27 : s + 9; }
    public int countSlots() { return top.getSize() + 36; }
    public ItemStack getItem(int rawSlot) { Inventory i = getInventory(rawSlot); return i == null ? null : i.getItem(convertSlot(rawSlot)); }
    public void setItem(int rawSlot, ItemStack item) { Inventory i = getInventory(rawSlot); if (i != null) i.setItem(convertSlot(rawSlot), item); }
    public ItemStack getCursor() { return player.getItemOnCursor(); }
    public void setCursor(ItemStack item) { player.setItemOnCursor(item); }
    public Component title() { return title; }
    /**
     * Only the stored title is replaced, parsed as legacy section-sign text, whereas Paper also
     * resends the open window to the player under the new title.
     */
    public void setTitle(String title) { this.title = LegacyComponentSerializer.legacySection().deserialize(title); }
}
