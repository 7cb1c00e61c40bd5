// Stand-in for Paper's org.bukkit.World (only what Vigil calls).
package org.bukkit;

import java.util.function.Predicate;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.*;

public interface World {
    String getName();
    int getMaxHeight();
    Block getBlockAt(int x, int y, int z);
    default Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<? super Entity> filter);
    Item dropItemNaturally(Location location, ItemStack item);
}
