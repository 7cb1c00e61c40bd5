/*
 * Builds the ItemStacks that menus show. button sets the icon, display name and lore through
 * editMeta, and head builds on button and adds a player profile. glint switches on the enchantment
 * shine, and amount sets the stack size.
 */
package dev.dranedex.vigil.gui;

import dev.dranedex.vigil.Vigil;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/** Makes the items menus show. */
public final class Items {

	public Items(Vigil plugin) { // nothing of the plugin's needed so far
	}

	public ItemStack button(Material icon, Component name, List<Component> lore) {
		ItemStack item = new ItemStack(icon);
		item.editMeta(meta -> {
			meta.displayName(name);
			meta.lore(lore);
		});
		return item;
	}

	/** A player's head; the profile is not looked up. */
	public ItemStack head(UUID id, String name, Component displayName, List<Component> lore) {
		ItemStack item = button(Material.PLAYER_HEAD, displayName, lore);
		item.editMeta(SkullMeta.class, meta -> meta.setPlayerProfile(Bukkit.createProfile(id, name)));
		return item;
	}

	/**
	 * Changes the given stack in place and returns that same stack, so calls can be chained on one
	 * item.
	 */
	public ItemStack glint(ItemStack item) {
		item.editMeta(meta -> meta.setEnchantmentGlintOverride(true));
		return item;
	}

	public void amount(ItemStack item, int amount) {
		// Clamps into 1 to the item's max stack size: a count of 0 or less gives 1, and 200 on an
		// item that stacks to 64 gives 64.
		item.setAmount(Math.clamp(amount, 1, item.getMaxStackSize()));
	}
}
