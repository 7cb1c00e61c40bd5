package dev.dranedex.vigil.punish;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.Nullable;

/** Who carries punishments out: a punishment plugin's console commands, or the server itself. */
public enum Backend {
    // console command per Ladder.Type (WARN, KICK, MUTE, TEMPMUTE, BAN, TEMPBAN); null = not supported
    LITEBANS("LiteBans", "warn", "kick", "mute", "tempmute", "ban", "tempban"),
    ADVANCEDBAN("AdvancedBan", "warn", "kick", "mute", "tempmute", "ban", "tempban"),
    ESSENTIALS("Essentials", null, "kick", "mute", "mute", "ban", "tempban"),
    // WARN is Vigil's own message to the player
    SERVER("Server", null, "kick", null, null, "ban", null);

    private final String pluginName;
    private final String[] commands;

    Backend(String pluginName, String... commands) {
        this.pluginName = pluginName;
        this.commands = commands;
    }

    /** The backend {@code punishments.backend} names: "auto" takes the first plugin enabled. */
    public static Backend choose(String setting) {
        for (Backend b : values()) {
            if (b != SERVER && (setting.equalsIgnoreCase("auto") || setting.equalsIgnoreCase(b.pluginName))
                    && Bukkit.getPluginManager().isPluginEnabled(b.pluginName)) {
                return b;
            }
        }
        return SERVER;
    }

    public String pluginName() {
        return pluginName;
    }

    public boolean supports(Ladder.Type type) {
        return commands[type.ordinal()] != null || this == SERVER && type == Ladder.Type.WARN;
    }

    /** The console command for a step, or null when there is none to run. */
    public @Nullable String command(Ladder.Step step, String player, String reason) {
        String verb = commands[step.type().ordinal()];
        if (verb == null) {
            return null;
        }
        String time = step.type().timed() ? " " + step.raw().toLowerCase(Locale.ROOT) : "";
        return verb + " " + player + time + " " + reason;
    }
}
