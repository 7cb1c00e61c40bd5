// Stand-in for Paper's PlayerInventory implementation: 0-8 hotbar, 9-35 main, 36-39 boots/leggings/chestplate/helmet, 40 offhand.
package standin.data;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

public final class PlayerInv extends Inv implements PlayerInventory {
    private int held;

    public PlayerInv(HumanEntity owner) { super(owner, 41, Component.translatable("container.inventory")); }
    protected int storage() { return 36; }
    public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    public ItemStack getItem(EquipmentSlot slot) { ItemStack s = getItem(index(slot)); return s != null ? s : ItemStack.empty(); }
    public void setItem(EquipmentSlot slot, ItemStack item) { setItem(index(slot), item); }
    public int getHeldItemSlot() { return held; }

    /**
     * Only the stored index changes here, whereas Paper also tells the player's client which
     * hotbar slot is now selected.
     */
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        held = slot;
    }

    private int index(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> held;
            case OFF_HAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case BODY -> throw new IllegalArgumentException("Players have no body slot");
        };
    }
}
