// Stand-in for Paper's org.bukkit.event.player.PlayerRespawnEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation) { super(respawnPlayer); }
}
