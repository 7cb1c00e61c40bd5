// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion (only what Vigil calls).
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import standin.cmd.Placeholders;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    /**
     * Always null; PlaceholderAPI's default forwards to onPlaceholderRequest.
     */
    public String onRequest(OfflinePlayer player, String params) { return null; }
    public boolean register() { return Placeholders.register(this); }
}
