// The stand-in Paper server's world: one flat world `world` plus the blocks set or broken since.
package standin;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import net.kyori.adventure.text.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.util.*;
import org.bukkit.util.Vector;
import standin.data.*;

public final class Flat implements World {
    private static final Set<Material> CONTAINERS = Set.of(Material.CHEST, Material.TRAPPED_CHEST, Material.BARREL,
            Material.SHULKER_BOX, Material.HOPPER, Material.FURNACE);
    private final Map<Pos, Material> set = new ConcurrentHashMap<>();
    private final Map<Pos, Box> boxes = new ConcurrentHashMap<>();

    record Pos(int x, int y, int z) {}

    public String getName() { return "world"; }
    public int getMaxHeight() { return 320; }

    Material type(int x, int y, int z) {
        // The terrain is fixed here unless a block has been set: bedrock at y 0 and below, stone
        // up to 62, grass at 63 and air above, where a real world is generated.
        return set.getOrDefault(new Pos(x, y, z), y <= 0 ? Material.BEDROCK : y <= 62 ? Material.STONE : y == 63 ? Material.GRASS_BLOCK : Material.AIR);
    }

    void set(int x, int y, int z, Material m) {
        Pos p = new Pos(x, y, z);
        set.put(p, m);
        boxes.remove(p);
        if (CONTAINERS.contains(m)) boxes.put(p, new Box(new B(this, x, y, z), m));
    }

    public Block getBlockAt(int x, int y, int z) { return new B(this, x, y, z); }

    public List<Player> getPlayers() { return List.copyOf(StandIn.cur.getOnlinePlayers()); }

    public RayTraceResult rayTraceEntities(Location start, Vector dir, double max, double size, Predicate<? super Entity> filter) {
        Vector o = start.toVector(), d = dir.clone().normalize();
        RayTraceResult best = null;
        double bestT = max;
        // Only online players are tested here, each as a 0.6 by 1.8 box at its location widened by
        // size. Bukkit tests every entity against its own bounding box.
        for (Player p : getPlayers()) {
            if (filter != null && !filter.test(p)) continue;
            Location l = p.getLocation();
            double[] lo = {l.getX() - 0.3 - size, l.getY() - size, l.getZ() - 0.3 - size}, hi = {l.getX() + 0.3 + size, l.getY() + 1.8 + size, l.getZ() + 0.3 + size};
            double[] os = {o.getX(), o.getY(), o.getZ()}, ds = {d.getX(), d.getY(), d.getZ()};
            double t0 = 0, t1 = bestT;
            for (int i = 0; i < 3 && t0 <= t1; i++) {
                if (Math.abs(ds[i]) < 1e-9) { if (os[i] < lo[i] || os[i] > hi[i]) t0 = t1 + 1; continue; }
                double a = (lo[i] - os[i]) / ds[i], b = (hi[i] - os[i]) / ds[i];
                t0 = Math.max(t0, Math.min(a, b));
                t1 = Math.min(t1, Math.max(a, b));
            }
            if (t0 <= t1) { bestT = t0; best = new RayTraceResult(o.clone().add(d.clone().multiply(t0)), p); }
        }
        return best;
    }

    public RayTraceResult rayTraceBlocks(Location start, Vector dir, double max) {
        Vector o = start.toVector(), d = dir.clone().normalize();
        // Blocks are found by sampling every 0.05 along the ray, and any non-solid block counts as
        // passable. The result carries no hit face, where Bukkit traces exactly against block
        // shapes.
        for (double t = 0; t <= max; t += 0.05) {
            Vector at = o.clone().add(d.clone().multiply(t));
            Block b = getBlockAt((int) Math.floor(at.getX()), (int) Math.floor(at.getY()), (int) Math.floor(at.getZ()));
            if (!b.isPassable()) return new RayTraceResult(at, b, null);
        }
        return null;
    }

    public Item dropItemNaturally(Location at, ItemStack item) {
        Out.line("[server] dropped " + item.getType() + " x" + item.getAmount());
        ItemStack[] held = {item.clone()};
        UUID id = UUID.randomUUID();
        InvocationHandler h = (proxy, m, a) -> switch (m.getName()) {
            case "getItemStack" -> held[0].clone();
            case "setItemStack" -> held[0] = ((ItemStack) a[0]).clone();
            case "getLocation" -> at.clone();
            case "getWorld" -> this;
            case "getUniqueId" -> id;
            case "isValid" -> true;
            case "hashCode" -> id.hashCode();
            case "equals" -> proxy == a[0];
            default -> m.isDefault() ? InvocationHandler.invokeDefault(proxy, m, a) : null;
        };
        return (Item) Proxy.newProxyInstance(Item.class.getClassLoader(), new Class<?>[] {Item.class}, h);
    }

    record B(Flat w, int x, int y, int z) implements Block {
        public Material getType() { return w.type(x, y, z); }
        public void setType(Material type) { w.set(x, y, z, type); }
        public BlockState getState(boolean snapshot) {
            // The snapshot flag is ignored. A container always returns its one shared Box with its
            // live inventory, where Bukkit returns a copy when a snapshot is asked for.
            Box box = w.boxes.get(new Pos(x, y, z));
            return box != null ? box : new St(this, getType());
        }
        public World getWorld() { return w; }
        public int getY() { return y; }
        public Location getLocation() { return new Location(w, x, y, z); }
        public boolean isPassable() { return !getType().isSolid(); }
        public Block getRelative(int dx, int dy, int dz) { return new B(w, x + dx, y + dy, z + dz); }
    }

    record St(Block getBlock, Material getType) implements BlockState {
    }

    /** A container block's state; its inventory is the live one. */
    static final class Box implements Container {
        final Inv inv;

        Box(Block block, Material type) {
            inv = new Inv(this, type == Material.HOPPER ? 5 : type == Material.FURNACE ? 3 : 27, Component.translatable(type.translationKey()));
        }
        public Inventory getInventory() { return inv; }
    }
}
