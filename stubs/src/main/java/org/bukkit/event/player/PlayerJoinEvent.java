// Stand-in for Paper's org.bukkit.event.player.PlayerJoinEvent (only what Vigil calls).
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    private Component joinMessage;

    public PlayerJoinEvent(Player who, Component joinMessage) { super(who); this.joinMessage = joinMessage; }
    public Component joinMessage() { return joinMessage; }
    public void joinMessage(Component joinMessage) { this.joinMessage = joinMessage; }
}
