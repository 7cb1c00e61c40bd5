// Stand-in for Paper's org.bukkit.event.player.PlayerMoveEvent (only what Vigil calls).
package org.bukkit.event.player;

import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private final Location from;
    private Location to;
    private boolean cancel;

    public PlayerMoveEvent(Player player, Location from, Location to) { super(player); this.from = from; this.to = to; }
    public Location getFrom() { return from; }
    public Location getTo() { return to; }
    /**
     * Only null is refused here, while Bukkit also refuses a location whose world is null.
     */
    public void setTo(Location to) { this.to = Objects.requireNonNull(to); }
    public boolean hasChangedPosition() { return !Objects.equals(from.getWorld(), to.getWorld()) || from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ(); }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
