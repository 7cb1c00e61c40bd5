// Stand-in for Paper's Inventory implementation: a row of slots with a holder and the title it opens with.
package standin.data;

import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.inventory.*;

// Items are copied in and handed out live, as Paper's mirrors: changing a returned stack changes the slot.
public class Inv implements Inventory {
    protected final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Component title;

    public Inv(InventoryHolder holder, int size, Component title) { this.slots = new ItemStack[size]; this.holder = holder; this.title = title; }
    public Component title() { return title; }
    public int getSize() { return slots.length; }
    public ItemStack getItem(int index) { ItemStack s = slots[index]; return s == null || s.isEmpty() ? null : s; }
    public void setItem(int index, ItemStack item) { slots[index] = item == null || item.isEmpty() ? null : item.clone(); }
    public ItemStack[] getContents() { return range(0, slots.length); }
    public void setContents(ItemStack[] items) { fill(0, slots.length, items); }
    public boolean isEmpty() { return Arrays.stream(getContents()).allMatch(Objects::isNull); }
    public void clear() { Arrays.fill(slots, null); }
    public InventoryHolder getHolder(boolean useSnapshot) { return holder; }
    /** The slots addItem, firstEmpty and the storage contents use: 0 up to this. */
    protected int storage() { return slots.length; }

    public int firstEmpty() {
        for (int i = 0; i < storage(); i++) if (getItem(i) == null) return i;
        return -1;
    }

    protected ItemStack[] range(int from, int to) {
        ItemStack[] out = new ItemStack[to - from];
        for (int i = from; i < to; i++) out[i - from] = getItem(i);
        return out;
    }

    protected void fill(int from, int to, ItemStack[] items) {
        int n = items == null ? 0 : items.length;
        if (n > to - from) throw new IllegalArgumentException("Invalid inventory size (" + n + "); expected " + (to - from) + " or less");
        for (int i = from; i < to; i++) setItem(i, i - from < n ? items[i - from] : null);
    }

    // Tops up similar stacks first, then fills empty slots, each up to the item's stack size.
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            int max = item.getMaxStackSize();
            for (int s = 0; s < storage() && item.getAmount() > 0; s++) {
                ItemStack there = getItem(s);
                if (there == null || !there.isSimilar(item) || there.getAmount() >= max) continue;
                int move = Math.min(max - there.getAmount(), item.getAmount());
                there.setAmount(there.getAmount() + move);
                item.setAmount(item.getAmount() - move);
            }
            for (int s = firstEmpty(); s >= 0 && item.getAmount() > 0; s = firstEmpty()) {
                ItemStack put = item.clone();
                put.setAmount(Math.min(max, item.getAmount()));
                setItem(s, put);
                item.setAmount(item.getAmount() - put.getAmount());
            }
            if (item.getAmount() > 0) left.put(i, item);
        }
        return left;
    }
}
