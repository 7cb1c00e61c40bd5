// Stand-in for Paper's org.bukkit.inventory.ItemStack (only what Vigil calls).
package org.bukkit.inventory;

import java.io.*;
import java.util.*;
import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.data.Meta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public static ItemStack empty() { return new ItemStack(Material.AIR, 0); }
    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean isEmpty() { return type.isAir() || amount <= 0; }
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : Meta.of(type); }
    /**
     * This always returns true and checks nothing, unlike Paper, which returns false for a meta
     * that does not suit the item's type.
     */
    public boolean setItemMeta(ItemMeta m) { meta = m == null || ((Meta) m).isEmpty() ? null : ((Meta) m).clone(); return true; }
    public boolean editMeta(Consumer<? super ItemMeta> consumer) { return editMeta(ItemMeta.class, consumer); }

    public <M extends ItemMeta> boolean editMeta(Class<M> metaClass, Consumer<? super M> consumer) {
        ItemMeta m = getItemMeta();
        if (!metaClass.isInstance(m)) return false;
        consumer.accept(metaClass.cast(m));
        return setItemMeta(m);
    }

    public boolean isSimilar(ItemStack s) { return s != null && type == s.type && Objects.equals(meta, s.meta); }
    public boolean equals(Object o) { return o instanceof ItemStack s && amount == s.amount && isSimilar(s); }
    public int hashCode() { return Objects.hash(type.name(), amount, meta); }
    public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }
    public ItemStack clone() { ItemStack s = new ItemStack(type, amount); s.meta = meta == null ? null : meta.clone(); return s; }

    // The bytes are the stand-in's own format (type, amount, meta), not Minecraft's.
    public static byte[] serializeItemsAsBytes(ItemStack... items) { return serializeItemsAsBytes(Arrays.asList(items)); }

    public static byte[] serializeItemsAsBytes(Collection<ItemStack> items) {
        return bytes(out -> {
            out.writeInt(items.size());
            for (ItemStack s : items) {
                out.writeBoolean(s != null && !s.isEmpty());
                if (s != null && !s.isEmpty()) s.write(out);
            }
        });
    }

    /** Empty and null slots come back as {@link #empty()}. */
    public static ItemStack[] deserializeItemsFromBytes(byte[] bytes) {
        return parse(bytes, in -> {
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) items[i] = in.readBoolean() ? read(in) : empty();
            return items;
        });
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeUTF(type.name());
        out.writeInt(amount);
        out.writeBoolean(meta != null);
        if (meta != null) meta.write(out);
    }

    private static ItemStack read(DataInputStream in) throws IOException {
        ItemStack s = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
        if (in.readBoolean()) s.meta = Meta.read(in);
        return s;
    }

    private interface Out { void run(DataOutputStream out) throws IOException; }
    private interface In<T> { T run(DataInputStream in) throws IOException; }

    private static byte[] bytes(Out writer) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        parse(null, in -> { writer.run(new DataOutputStream(b)); return null; });
        return b.toByteArray();
    }

    private static <T> T parse(byte[] bytes, In<T> reader) {
        try {
            return reader.run(bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
