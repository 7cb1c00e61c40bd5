// Stand-in for Paper's PersistentDataContainer implementation; values are kept as primitives.
package standin.data;

import java.io.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.*;

public final class Pdc implements PersistentDataContainer, PersistentDataAdapterContext {
    private final Map<NamespacedKey, Object> map = new ConcurrentHashMap<>();

    public Pdc copy() { Pdc c = new Pdc(); map.forEach((k, v) -> c.map.put(k, v instanceof byte[] b ? b.clone() : v)); return c; }
    /**
     * A null value throws NullPointerException here, whereas Paper's container rejects it with an
     * IllegalArgumentException.
     */
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { map.put(key, type.toPrimitive(Objects.requireNonNull(value), this)); }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = map.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v)) throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName() + ") cannot store " + type.getPrimitiveType().getSimpleName());
        return type.fromPrimitive(type.getPrimitiveType().cast(v), this);
    }

    public boolean has(NamespacedKey key) { return map.containsKey(key); }
    public void remove(NamespacedKey key) { map.remove(key); }
    public boolean isEmpty() { return map.isEmpty(); }

    /** Writes the container in the stand-in's own binary form; {@link #read} reads it back. */
    public void write(DataOutput out) throws IOException {
        out.writeInt(map.size());
        for (Map.Entry<NamespacedKey, Object> e : map.entrySet()) {
            out.writeUTF(e.getKey().toString());
            switch (e.getValue()) {
                case Byte b -> { out.writeByte(0); out.writeByte(b); }
                case Short s -> { out.writeByte(1); out.writeShort(s); }
                case Integer i -> { out.writeByte(2); out.writeInt(i); }
                case Long l -> { out.writeByte(3); out.writeLong(l); }
                case Double d -> { out.writeByte(4); out.writeDouble(d); }
                case String s -> { out.writeByte(5); out.writeUTF(s); }
                case byte[] b -> { out.writeByte(6); out.writeInt(b.length); out.write(b); }
                default -> throw new IOException("Can't write " + e.getValue().getClass());
            }
        }
    }

    public static Pdc read(DataInput in) throws IOException {
        Pdc p = new Pdc();
        for (int n = in.readInt(); n > 0; n--) {
            NamespacedKey key = NamespacedKey.fromString(in.readUTF());
            p.map.put(key, switch (in.readByte()) {
                case 0 -> in.readByte();
                case 1 -> in.readShort();
                case 2 -> in.readInt();
                case 3 -> in.readLong();
                case 4 -> in.readDouble();
                case 5 -> in.readUTF();
                default -> { byte[] b = new byte[in.readInt()]; in.readFully(b); yield b; }
            });
        }
        return p;
    }

    public boolean equals(Object o) { return o instanceof Pdc p && map.size() == p.map.size() && map.entrySet().stream().allMatch(e -> Objects.deepEquals(e.getValue(), p.map.get(e.getKey()))); }
    public int hashCode() { return map.entrySet().stream().mapToInt(e -> e.getKey().hashCode() ^ Arrays.deepHashCode(new Object[] {e.getValue()})).sum(); }
    public String toString() { return map.toString(); }
}
