// Stand-in for Paper's org.bukkit.event.player.PlayerAdvancementDoneEvent (only what Vigil calls).
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class PlayerAdvancementDoneEvent extends PlayerEvent {
    public PlayerAdvancementDoneEvent(Player who, Component message) { super(who); }
    public void message(Component message) { }
}
