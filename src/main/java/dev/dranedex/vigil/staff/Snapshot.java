/*
 * A player's inventory, held slot, effects, game mode, flight state, fire ticks and location are
 * held as one value. capture reads them from a player and restore writes back all but the
 * location. toBytes and fromBytes turn the record into bytes and back, writing and reading the
 * same fields in the same order, behind a version number.
 */
package dev.dranedex.vigil.staff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

/**
 * What staff duty changes about a player, kept so it can be given back.
 *
 * @param items every inventory slot (storage, armour, offhand) as copies, empty slots as null
 */
public record Snapshot(ItemStack[] items, int held, List<PotionEffect> effects, GameMode gameMode,
                       boolean allowFlight, boolean flying, int fireTicks, @Nullable Location location) {

    /**
     * Written first and checked by fromBytes, which rejects any other value; the field order of
     * toBytes and fromBytes must stay in step with it.
     */
    private static final int VERSION = 1;

    /**
     * Items are copied and the effect list is copied, so later changes to the player do not alter
     * the snapshot.
     */
    public static Snapshot capture(Player player) {
        return new Snapshot(itemsOf(player), player.getInventory().getHeldItemSlot(),
                List.copyOf(player.getActivePotionEffects()), player.getGameMode(), player.getAllowFlight(),
                player.isFlying(), player.getFireTicks(), player.getLocation());
    }

    /** The player's inventory in the form of {@link #items()}, for {@code Arrays.equals}. */
    public static ItemStack[] itemsOf(Player player) {
        // getContents spans storage, armour and offhand, as the items field expects.
        return copy(player.getInventory().getContents());
    }

    private static ItemStack[] copy(ItemStack[] items) {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            // Empty stacks become null, so an empty slot compares equal with Arrays.equals whether
            // the inventory reports it as air or as null.
            out[i] = items[i] == null || items[i].isEmpty() ? null : items[i].clone();
        }
        return out;
    }

    /**
     * The stored location is not applied here.
     */
    public void restore(Player player) {
        player.getInventory().setContents(this.items);
        player.getInventory().setHeldItemSlot(this.held);
        // Every current effect goes first, so effects gained while on duty do not stay after the
        // stored ones are added.
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
        for (PotionEffect effect : this.effects) {
            player.addPotionEffect(effect);
        }
        // The game mode first: changing it resets flight.
        player.setGameMode(this.gameMode);
        player.setAllowFlight(this.allowFlight);
        // Flying is only set when flight is allowed, since Bukkit refuses to set a player flying
        // without it.
        player.setFlying(this.allowFlight && this.flying);
        player.setFireTicks(this.fireTicks);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(VERSION);
            // The items go as one length-prefixed block, so fromBytes knows how many bytes to read
            // before the next field.
            byte[] stacks = ItemStack.serializeItemsAsBytes(this.items);
            out.writeInt(stacks.length);
            out.write(stacks);
            out.writeInt(this.held);
            out.writeInt(this.effects.size());
            for (PotionEffect effect : this.effects) {
                // An effect type is stored by its namespaced key string and read back through
                // Registry.EFFECT.
                out.writeUTF(effect.getType().getKey().toString());
                out.writeInt(effect.getDuration());
                out.writeInt(effect.getAmplifier());
                out.writeBoolean(effect.isAmbient());
                out.writeBoolean(effect.hasParticles());
                out.writeBoolean(effect.hasIcon());
            }
            out.writeUTF(this.gameMode.name());
            out.writeBoolean(this.allowFlight);
            out.writeBoolean(this.flying);
            out.writeInt(this.fireTicks);
            // A presence flag precedes the location, so a null location writes no further fields.
            out.writeBoolean(this.location != null);
            if (this.location != null) {
                // The world is stored by name, and fromBytes looks it up by that name.
                out.writeUTF(this.location.getWorld().getName());
                out.writeDouble(this.location.getX());
                out.writeDouble(this.location.getY());
                out.writeDouble(this.location.getZ());
                out.writeFloat(this.location.getYaw());
                out.writeFloat(this.location.getPitch());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e); // not thrown in memory
        }
        return bytes.toByteArray();
    }

    /** Reads {@link #toBytes()}; the location is null when its world is gone, unknown effects are skipped. */
    public static Snapshot fromBytes(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int version = in.readInt();
        if (version != VERSION) {
            throw new IOException("Unknown snapshot version " + version);
        }
        // The length prefix sizes the array; readFully throws EOFException when the data ends
        // short.
        byte[] stacks = new byte[in.readInt()];
        in.readFully(stacks);
        // copy turns empty stacks into null, matching itemsOf.
        ItemStack[] items = copy(ItemStack.deserializeItemsFromBytes(stacks));
        int held = in.readInt();
        List<PotionEffect> effects = new ArrayList<>();
        for (int n = in.readInt(); n > 0; n--) {
            // All six fields are read even when the key is malformed (null) or unknown to the
            // registry, so the stream stays aligned for the next effect.
            NamespacedKey key = NamespacedKey.fromString(in.readUTF());
            int duration = in.readInt();
            int amplifier = in.readInt();
            boolean ambient = in.readBoolean();
            boolean particles = in.readBoolean();
            boolean icon = in.readBoolean();
            PotionEffectType type = key == null ? null : Registry.EFFECT.get(key);
            if (type != null) {
                effects.add(new PotionEffect(type, duration, amplifier, ambient, particles, icon));
            }
        }
        // The game mode is read back by enum name with valueOf.
        GameMode gameMode = GameMode.valueOf(in.readUTF());
        boolean allowFlight = in.readBoolean();
        boolean flying = in.readBoolean();
        int fireTicks = in.readInt();
        Location location = null;
        if (in.readBoolean()) {
            World world = Bukkit.getWorld(in.readUTF());
            // The coordinates are read even when the world is missing, to consume their bytes;
            // only then is the location dropped.
            Location at = new Location(world, in.readDouble(), in.readDouble(), in.readDouble(),
                    in.readFloat(), in.readFloat());
            location = world == null ? null : at;
        }
        return new Snapshot(items, held, effects, gameMode, allowFlight, flying, fireTicks, location);
    }
}
