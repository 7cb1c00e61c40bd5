// Stand-in for Paper's org.bukkit.event.player.PlayerGameModeChangeEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerGameModeChangeEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;

    /**
     * The new mode is dropped here, unlike Paper, which returns it from getNewGameMode.
     */
    public PlayerGameModeChangeEvent(Player player, GameMode newGameMode) { super(player); }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
