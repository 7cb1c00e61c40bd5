// Stand-in for Paper's ItemMeta implementation: name, lore, glint override and data container.
package standin.data;

import java.io.*;
import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class Meta implements ItemMeta, Cloneable {
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private Component name;
    private List<Component> lore = new ArrayList<>();
    private Boolean glint;
    private Pdc pdc = new Pdc();

    /** A fresh meta for the type: null for air, a {@link Skull} for player heads. */
    public static Meta of(Material type) { return type.isAir() ? null : type == Material.PLAYER_HEAD ? new Skull() : new Meta(); }
    public boolean hasDisplayName() { return name != null; }
    public Component displayName() { return name; }
    public void displayName(Component displayName) { name = displayName; }
    public boolean hasLore() { return !lore.isEmpty(); }
    public List<Component> lore() { return hasLore() ? new ArrayList<>(lore) : null; }
    public void lore(List<? extends Component> lines) { lore = lines == null ? new ArrayList<>() : new ArrayList<>(lines); }
    public void setEnchantmentGlintOverride(Boolean override) { glint = override; }
    public Pdc getPersistentDataContainer() { return pdc; }
    public boolean isEmpty() { return name == null && lore.isEmpty() && glint == null && pdc.isEmpty(); }

    public Meta clone() {
        try {
            Meta m = (Meta) super.clone();
            m.lore = new ArrayList<>(lore);
            m.pdc = pdc.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    // Components compare by their MiniMessage form, so a meta equals itself after a bytes round trip.
    List<Object> values() { return Arrays.asList(name == null ? null : MM.serialize(name), lore.stream().map(MM::serialize).toList(), glint, pdc); }
    public boolean equals(Object o) { return o instanceof Meta m && m.getClass() == getClass() && values().equals(m.values()); }
    public int hashCode() { return values().hashCode(); }
    public String toString() { return getClass().getSimpleName() + values(); }

    public void write(DataOutputStream out) throws IOException {
        out.writeBoolean(this instanceof Skull);
        out.writeUTF(name == null ? "\0" : MM.serialize(name));
        out.writeInt(lore.size());
        for (Component line : lore) out.writeUTF(MM.serialize(line));
        out.writeByte(glint == null ? 2 : glint ? 1 : 0);
        pdc.write(out);
        if (this instanceof Skull s) s.writeProfile(out);
    }

    public static Meta read(DataInputStream in) throws IOException {
        Meta m = in.readBoolean() ? new Skull() : new Meta();
        String n = in.readUTF();
        m.name = n.equals("\0") ? null : MM.deserialize(n);
        for (int i = in.readInt(); i > 0; i--) m.lore.add(MM.deserialize(in.readUTF()));
        byte g = in.readByte();
        m.glint = g == 2 ? null : g == 1;
        m.pdc = Pdc.read(in);
        if (m instanceof Skull s) s.readProfile(in);
        return m;
    }
}
