// Stand-in for Paper's org.bukkit.event.player.PlayerArmorStandManipulateEvent (only what Vigil calls).
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
    public PlayerArmorStandManipulateEvent(Player who, Entity armorStand, EquipmentSlot hand) { super(who, armorStand, hand); }
}
