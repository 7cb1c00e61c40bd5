// Stand-in for Paper's org.bukkit.event.entity.PlayerDeathEvent (only what Vigil calls).
package org.bukkit.event.entity;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private Component deathMessage;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, Component deathMessage) { super(player, drops, droppedExp); this.deathMessage = deathMessage; }
    public Player getEntity() { return (Player) entity; }
    public Component deathMessage() { return deathMessage; }
    public void deathMessage(Component deathMessage) { this.deathMessage = deathMessage; }
    /**
     * Empty, as is setKeepLevel; Bukkit stores both flags.
     */
    public void setKeepInventory(boolean keepInventory) { }
    public void setKeepLevel(boolean keepLevel) { }
}
