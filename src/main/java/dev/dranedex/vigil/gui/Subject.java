package dev.dranedex.vigil.gui;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/** Who an action is against, keyed by UUID with the name for display. */
public record Subject(UUID uuid, String name) {

	public static Subject of(Player player) {
		return new Subject(player.getUniqueId(), player.getName());
	}

	/** The player if online, otherwise null. */
	public @Nullable Player online() {
		return Bukkit.getPlayer(uuid);
	}
}
