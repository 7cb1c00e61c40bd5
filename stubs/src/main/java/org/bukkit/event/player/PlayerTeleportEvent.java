// Stand-in for Paper's org.bukkit.event.player.PlayerTeleportEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) { super(player, from, to); this.cause = cause; }
    public TeleportCause getCause() { return cause; }

    /**
     * Only five causes exist here, while Paper's enum has more, such as NETHER_PORTAL.
     */
    public enum TeleportCause { ENDER_PEARL, COMMAND, PLUGIN, CHORUS_FRUIT, CONSUMABLE_EFFECT }
}
