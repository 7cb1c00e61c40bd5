package dev.dranedex.vigil.staff;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.message.Messages;
import dev.dranedex.vigil.platform.Tasks;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Staff teleports: to a player, through the online players in turn, to the block looked at, and
 * through a wall.
 */
public final class Jumps {

    /** How far the compass reaches, in blocks. */
    private static final int REACH = 100;

    private final Vigil plugin;
    /** The name of the player each staff member last jumped to with {@link #next}. */
    private final Map<UUID, String> last = new ConcurrentHashMap<>();

    public Jumps(Vigil plugin) {
        this.plugin = plugin;
    }

    /** Teleports the staff member to the target and sends {@code key} with {@code <player>}. */
    public void to(Player staff, Player target, String key) {
        // The target's location is read on the target's thread, the teleport runs on the staff member's.
        Tasks.on(this.plugin, target, () -> {
            Location there = target.getLocation();
            Tasks.on(this.plugin, staff, () -> staff.teleportAsync(there).thenAccept(done -> {
                if (done) {
                    this.plugin.state().messages().send(staff, key, Messages.text("player", target.getName()));
                }
            }));
        });
    }

    /** Jumps to the next other player the staff member can see, in name order. */
    public void next(Player staff) {
        List<Player> others = Bukkit.getOnlinePlayers().stream()
                .filter(p -> !p.equals(staff) && staff.canSee(p))
                .sorted(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER))
                .map(p -> (Player) p)
                .toList();
        if (others.isEmpty()) {
            this.plugin.state().messages().send(staff, "jump.none");
            return;
        }
        String previous = this.last.get(staff.getUniqueId());
        Player target = others.stream()
                .filter(p -> previous == null || p.getName().compareToIgnoreCase(previous) > 0)
                .findFirst().orElse(others.get(0));
        this.last.put(staff.getUniqueId(), target.getName());
        to(staff, target, "jump.to");
    }

    /** Onto the block looked at. */
    public void toLook(Player staff) {
        Block block = staff.getTargetBlockExact(REACH);
        if (block == null) {
            this.plugin.state().messages().send(staff, "jump.nothing");
            return;
        }
        Block feet = block.getRelative(BlockFace.UP);
        while (!free(feet) && feet.getY() < feet.getWorld().getMaxHeight()) {
            feet = feet.getRelative(BlockFace.UP);
        }
        land(staff, feet);
    }

    /** Through the wall ahead, to the first space past it the body fits in. */
    public void throughWall(Player staff) {
        Location point = staff.getEyeLocation();
        Vector step = point.getDirection().multiply(0.25);
        boolean wall = false;
        for (int i = 0; i < REACH * 4; i++) {
            Block block = point.add(step).getBlock();
            if (!wall) {
                wall = !block.isPassable();
            } else if (free(block.getRelative(BlockFace.DOWN))) {
                land(staff, block.getRelative(BlockFace.DOWN));
                return;
            } else if (free(block)) {
                land(staff, block);
                return;
            }
        }
        this.plugin.state().messages().send(staff, "jump.nothing");
    }

    public void forget(Player staff) {
        this.last.remove(staff.getUniqueId());
    }

    /** Room for a body: this block and the one above it can be walked through. */
    private static boolean free(Block feet) {
        return feet.isPassable() && feet.getRelative(BlockFace.UP).isPassable();
    }

    /** Stands the staff member in that block, still facing the same way. */
    private static void land(Player staff, Block feet) {
        Location here = staff.getLocation();
        Location there = feet.getLocation().add(0.5, 0, 0.5);
        there.setYaw(here.getYaw());
        there.setPitch(here.getPitch());
        staff.teleportAsync(there);
    }
}
