package dev.dranedex.vigil.config;

import dev.dranedex.vigil.message.Palette;
import dev.dranedex.vigil.punish.Ladder;
import dev.dranedex.vigil.sound.Sounds;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Material;

/** Immutable snapshot parsed from config.yml. */
public record PluginConfig(
        String defaultLanguage,
        boolean perPlayerLanguage,
        Palette palette,
        String textStyle,
        String consoleUnicode,
        Map<String, Boolean> shortcuts,
        StaffMode staffMode,
        Vanish vanish,
        List<Tool> hotbar,
        Freeze freeze,
        ReportSettings reports,
        AlertSettings alerts,
        PunishSettings punish,
        DiscordSettings discord,
        int accountsDays,
        Storage storage,
        Sounds sounds) {

    public boolean shortcut(String name) {
        return shortcuts.getOrDefault(name, true);
    }

    public record StaffMode(boolean vanishOnEnter, GameMode gameMode, boolean nightVision,
                            boolean returnToStart, boolean actionBar) {
    }

    public record Vanish(boolean fakeMessages, boolean pickupItems, boolean blockChat,
                         String chatBypass, boolean remember) {
    }

    /**
     * @param slot 0-8 hotbar index
     */
    public record Tool(String id, int slot, Material material, Material materialOff) {
    }

    public record Freeze(Set<String> allowedCommands, List<String> onQuitCommands) {
    }

    public record ReportSettings(boolean enabled, int cooldownSeconds, int chatLines,
                                 List<Reason> reasons) {
    }

    /**
     * @param ores watched ores with their counts; only positive counts are kept
     */
    public record AlertSettings(int oreMinutes, Map<Material, Integer> ores, Set<String> hiddenCommands) {
    }

    /**
     * @param id       lower-case key of the reason
     * @param material icon shown in the menu
     */
    public record Reason(String id, Material material) {
    }

    /**
     * Discord webhook settings.
     *
     * @param url    the webhook; blank when unset or invalid
     * @param events lower-case event ids
     */
    public record DiscordSettings(String url, String name, String server, Set<String> events) {
    }

    /** The punishment backend and the escalation ladders. */
    public record PunishSettings(String backend, List<Ladder> ladders) {
    }

    public record Storage(boolean mysql, String host, int port, String database,
                          String username, String password, int poolSize) {
    }
}
