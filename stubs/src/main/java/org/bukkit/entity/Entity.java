// Stand-in for Paper's org.bukkit.entity.Entity (only what Vigil calls).
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends CommandSender, PersistentDataHolder {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    EntityScheduler getScheduler();
    boolean teleport(Location location, TeleportCause cause);
    default boolean teleport(Location location) { return teleport(location, TeleportCause.PLUGIN); }
    CompletableFuture<Boolean> teleportAsync(Location location, TeleportCause cause);
    default CompletableFuture<Boolean> teleportAsync(Location location) { return teleportAsync(location, TeleportCause.PLUGIN); }
    int getFireTicks();
    void setFireTicks(int ticks);
    void setFallDistance(float distance);
    void setFreezeTicks(int ticks);
    int getMaxFreezeTicks();
    void lockFreezeTicks(boolean locked);
}
