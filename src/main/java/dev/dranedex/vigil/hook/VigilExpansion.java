/*
 * Registers PlaceholderAPI placeholders under the vigil prefix. onRequest maps the part after the
 * prefix to a value. Three of the values count across the whole server and need no player. The
 * per-player values need the requesting player to be online and return "true" or "false".
 */
package dev.dranedex.vigil.hook;

import dev.dranedex.vigil.Vigil;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Placeholders for a scoreboard, hologram or whatever else you run.
 *
 * <p>{@code %vigil_online%} total players (vanished ones don't count)
 * <br>{@code %vigil_staff_online%} staff currently on
 * <br>{@code %vigil_reports_open%} {@code %vigil_vanished%} {@code %vigil_on_duty%}
 * {@code %vigil_frozen%} {@code %vigil_staffchat%} (yourself, as a boolean)
 */
public final class VigilExpansion extends PlaceholderExpansion {

    private final Vigil plugin;

    public VigilExpansion(Vigil plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        // This identifier becomes the placeholder prefix, as in %vigil_online%.
        return "vigil";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Avery Stone";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    // Keep the expansion registered across PlaceholderAPI reloads.
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onRequest(@Nullable OfflinePlayer offline, @NotNull String params) {
        return switch (params) {
            case "online" -> {
                int n = 0;
                // Players who are vanished are left out of the count.
                for (Player p : Bukkit.getOnlinePlayers()) if (!plugin.vanish().isVanished(p)) n++;
                yield String.valueOf(n);
            }
            case "staff_online" -> {
                int n = 0;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // A player counts only with the vigil.staffmode permission and only when not
                    // vanished, so vanished staff are left out.
                    if (p.hasPermission("vigil.staffmode") && !plugin.vanish().isVanished(p)) n++;
                }
                yield String.valueOf(n);
            }
            case "reports_open" -> String.valueOf(plugin.reportService().openCount());
            default -> {
                // A null player or one who is not online gives an empty string for every remaining
                // param, known or not.
                Player player = offline == null ? null : offline.getPlayer();
                if (player == null) yield "";
                yield switch (params) {
                    case "vanished" -> String.valueOf(plugin.vanish().isVanished(player));
                    case "on_duty" -> String.valueOf(plugin.staff().onDuty(player));
                    case "frozen" -> String.valueOf(plugin.freeze().isFrozen(player));
                    case "staffchat" -> String.valueOf(plugin.staffChat().inside(player));
                    // Unknown params return null, which PlaceholderAPI treats as no match, leaving
                    // the placeholder text as written.
                    default -> null;
                };
            }
        };
    }
}
