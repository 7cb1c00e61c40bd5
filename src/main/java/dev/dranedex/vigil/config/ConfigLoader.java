/*
 * Builds one PluginConfig from the user's YAML and a bundled YAML of defaults. load reads the
 * simple scalar settings itself and hands colours, fixed-choice options, hotbar tools, reports,
 * ore alerts, punishment ladders, Discord and sounds to private helpers. Each helper falls back to
 * a default and records a Problems entry rather than throwing. The bundled file decides which keys
 * exist for shortcuts, sounds and tool off-materials, and supplies whole sections the user leaves
 * out. The Problems sink given to the constructor is the only shared state, so one load collects
 * all of its problems in one place.
 */
package dev.dranedex.vigil.config;

import dev.dranedex.vigil.message.Palette;
import dev.dranedex.vigil.punish.Ladder;
import dev.dranedex.vigil.sound.Sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads user YAML into the {@link PluginConfig} snapshot.
 *
 * <p>Every problem found (bad colour, unknown material, overlapping slot) is
 * written to the caller's {@link Problems}, and the default is used instead so
 * the plugin keeps running.
 */
public final class ConfigLoader {

    /**
     * Prefixes every problem location, giving paths such as "config.yml > accounts.days".
     */
    private static final String FILE = "config.yml";

    /**
     * This order decides who wins a contested hotbar slot: an earlier tool keeps it and a later
     * one is skipped.
     */
    public static final List<String> TOOLS =
            List.of("compass", "next", "file", "freeze", "follow", "reports", "vanish");

    /**
     * In each option list the first entry is both the default and the fallback used by option.
     */
    private static final List<String> STYLES = List.of("auto", "full", "simple");
    private static final List<String> UNICODE = List.of("auto", "true", "false");
    private static final List<String> GAME_MODES = List.of("survival", "adventure", "creative");

    private final Problems problems;

    public ConfigLoader(Problems problems) {
        this.problems = problems;
    }

    public PluginConfig load(YamlConfiguration yaml, YamlConfiguration bundled) {
        String lang = yaml.getString("default-language", "en").toLowerCase(Locale.ROOT);
        boolean perPlayer = yaml.getBoolean("per-player-language", true);

        Palette d = Palette.DEFAULT;
        Palette palette = new Palette(
                color(yaml, "palette.accent", d.accent()),
                color(yaml, "palette.muted", d.muted()),
                color(yaml, "palette.good", d.good()),
                color(yaml, "palette.warn", d.warn()),
                color(yaml, "palette.bad", d.bad()),
                color(yaml, "palette.ink", d.ink()));

        String style = option(yaml, "text-style", STYLES);
        String unicode = option(yaml, "console-unicode", UNICODE);

        Map<String, Boolean> shortcuts = new LinkedHashMap<>();
        // Only shortcut names present in the bundled file are read, so extra user keys are
        // ignored; each shortcut is on unless the user sets it false.
        ConfigurationSection sc = bundled.getConfigurationSection("shortcuts");
        if (sc != null) {
            for (String name : sc.getKeys(false)) {
                shortcuts.put(name, yaml.getBoolean("shortcuts." + name, true));
            }
        }

        // option only returns one of the three lowercase names, so valueOf after upper-casing
        // receives SURVIVAL, ADVENTURE or CREATIVE.
        PluginConfig.StaffMode staffMode = new PluginConfig.StaffMode(
                yaml.getBoolean("staff-mode.vanish-on-enter", true),
                GameMode.valueOf(option(yaml, "staff-mode.game-mode", GAME_MODES).toUpperCase(Locale.ROOT)),
                yaml.getBoolean("staff-mode.night-vision", true),
                yaml.getBoolean("staff-mode.return-to-start", true),
                yaml.getBoolean("staff-mode.action-bar", true));

        // A missing, null or empty bypass prefix falls back to "!".
        String bypass = yaml.getString("vanish.chat-bypass", "!");
        PluginConfig.Vanish vanish = new PluginConfig.Vanish(
                yaml.getBoolean("vanish.fake-messages", true),
                yaml.getBoolean("vanish.pickup-items", false),
                yaml.getBoolean("vanish.block-chat", true),
                (bypass == null || bypass.isEmpty()) ? "!" : bypass,
                yaml.getBoolean("vanish.remember", true));

        Set<String> allowed = new HashSet<>();
        // Each command is trimmed, lowercased and stripped of one leading slash, and blank entries
        // are dropped; " /Spawn " becomes "spawn", and the set removes duplicates.
        for (String c : yaml.getStringList("freeze.allowed-commands")) {
            String clean = c.trim().toLowerCase(Locale.ROOT);
            if (!clean.isEmpty()) allowed.add(clean.startsWith("/") ? clean.substring(1) : clean);
        }
        PluginConfig.Freeze freeze = new PluginConfig.Freeze(Set.copyOf(allowed),
                List.copyOf(yaml.getStringList("freeze.on-quit-commands")));

        int accountsDays = yaml.getInt("accounts.days", 30);
        // Accepted range is 1 to 3650; 0 or 5000 is reported with its raw YAML value and replaced
        // by 30.
        if (accountsDays < 1 || accountsDays > 3650) {
            problems.add(FILE + " > accounts.days", "bad-number",
                    "value", String.valueOf(yaml.get("accounts.days")), "fallback", "30");
            accountsDays = 30;
        }

        // Any type other than "mysql", in any case, selects false, so a misspelt type is not
        // reported; pool size is floored at 1.
        PluginConfig.Storage storage = new PluginConfig.Storage(
                "mysql".equalsIgnoreCase(yaml.getString("storage.type", "sqlite")),
                yaml.getString("storage.host", "localhost"),
                yaml.getInt("storage.port", 3306),
                yaml.getString("storage.database", "vigil"),
                yaml.getString("storage.username", "root"),
                yaml.getString("storage.password", ""),
                Math.max(1, yaml.getInt("storage.pool-size", 4)));

        return new PluginConfig(lang, perPlayer, palette, style, unicode, Map.copyOf(shortcuts),
                staffMode, vanish, hotbar(yaml, bundled), freeze, reports(yaml, bundled),
                alerts(yaml, bundled), punish(yaml, bundled), discord(yaml), accountsDays,
                storage, sounds(yaml, bundled));
    }

    /** The Discord webhook settings. A URL not starting with http is reported and blanked. */
    private PluginConfig.DiscordSettings discord(YamlConfiguration yaml) {
        String url = yaml.getString("discord.webhook-url", "").trim();
        // The plain prefix test admits both http and https URLs.
        if (!url.isEmpty() && !url.startsWith("http")) {
            problems.add(FILE + " > discord.webhook-url", "bad-url", "value", url);
            url = "";
        }
        Set<String> events = new HashSet<>();
        for (String e : yaml.getStringList("discord.events")) {
            // Event names are trimmed and lowercased so they match regardless of how the user
            // typed them.
            events.add(e.trim().toLowerCase(Locale.ROOT));
        }
        return new PluginConfig.DiscordSettings(url,
                yaml.getString("discord.name", "Vigil"),
                yaml.getString("discord.server", "Minecraft"),
                Set.copyOf(events));
    }

    /**
     * The escalation ladders. A user section replaces the bundled one whole;
     * bad steps are reported and skipped, and empty ladders are dropped.
     */
    private PluginConfig.PunishSettings punish(YamlConfiguration yaml, YamlConfiguration bundled) {
        String backend = yaml.getString("punishments.backend", "auto");

        List<Ladder> ladders = new ArrayList<>();
        ConfigurationSection section = yaml.getConfigurationSection("punishments.ladders");
        // A user ladders section replaces the bundled one entirely; bundled ladders are used only
        // when the user has none.
        if (section == null) section = bundled.getConfigurationSection("punishments.ladders");
        if (section != null) {
            for (String id : section.getKeys(false)) {
                List<Ladder.Step> steps = new ArrayList<>();
                List<String> raw = section.getStringList(id);
                for (int i = 0; i < raw.size(); i++) {
                    // Steps are numbered from 1 in problem paths, so the second entry of a ladder
                    // is shown as [2].
                    String where = FILE + " > punishments.ladders." + id + "[" + (i + 1) + "]";
                    // The first whitespace-separated token names the type and, for timed types,
                    // the second is the duration; further tokens are ignored.
                    String[] parts = raw.get(i).trim().split("\\s+");
                    Ladder.Type type;
                    try {
                        type = Ladder.Type.valueOf(parts[0].toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        problems.add(where, "bad-step", "value", raw.get(i));
                        continue;
                    }
                    // Untimed steps keep a duration of 0 and an empty raw duration.
                    long duration = 0;
                    String durationRaw = "";
                    if (type.timed()) {
                        durationRaw = parts.length > 1 ? parts[1] : "";
                        duration = Ladder.parseDuration(durationRaw);
                        // A missing duration token is parsed as an empty string, and any result of
                        // zero or below rejects the step.
                        if (duration <= 0) {
                            problems.add(where, "bad-step", "value", raw.get(i));
                            continue;
                        }
                    }
                    steps.add(new Ladder.Step(type, duration, durationRaw));
                }
                // A ladder left with no valid steps is dropped; kept ladder ids are lowercased.
                if (!steps.isEmpty()) {
                    ladders.add(new Ladder(id.toLowerCase(Locale.ROOT), List.copyOf(steps)));
                }
            }
        }
        return new PluginConfig.PunishSettings(backend, List.copyOf(ladders));
    }

    /** Ore-alert settings: the counting window, watched ores and hidden commands. */
    private PluginConfig.AlertSettings alerts(YamlConfiguration yaml, YamlConfiguration bundled) {
        // Out-of-range minutes are clamped to 1..1440 without a problem entry; 0 becomes 1.
        int minutes = Math.clamp(yaml.getInt("alerts.ore-minutes", 10), 1, 1440);

        Map<Material, Integer> ores = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection("alerts.ores");
        if (section == null) section = bundled.getConfigurationSection("alerts.ores");
        if (section != null) {
            for (String name : section.getKeys(false)) {
                Material ore = Material.matchMaterial(name);
                // A missing or non-numeric count reads as 0, which leaves the ore off.
                int n = section.getInt(name);
                // 0 switches the ore off; anything else must name a real block.
                if (ore == null || !ore.isBlock()) {
                    problems.add(FILE + " > alerts.ores." + name, "bad-material",
                            "value", name, "fallback", "-");
                } else if (n > 0) {
                    ores.put(ore, n);
                }
            }
        }

        Set<String> hidden = new HashSet<>();
        // contains rather than an emptiness test means an explicitly empty user list overrides the
        // bundled list, while an absent key uses it.
        List<String> raw = yaml.contains("alerts.hidden-commands")
                ? yaml.getStringList("alerts.hidden-commands")
                : bundled.getStringList("alerts.hidden-commands");
        for (String c : raw) {
            String clean = c.trim().toLowerCase(Locale.ROOT);
            if (!clean.isEmpty()) hidden.add(clean.startsWith("/") ? clean.substring(1) : clean);
        }
        return new PluginConfig.AlertSettings(minutes, Map.copyOf(ores), Set.copyOf(hidden));
    }

    /** Report settings: the kill switch, cooldown, chat lines and the ordered reason menu. */
    private PluginConfig.ReportSettings reports(YamlConfiguration yaml, YamlConfiguration bundled) {
        boolean enabled = yaml.getBoolean("reports.enabled", true);
        // Cooldown and chat-line counts are clamped silently, for example 100000 seconds becomes
        // 86400.
        int cooldown = Math.clamp(yaml.getInt("reports.cooldown-seconds", 60), 0, 86400);
        int chatLines = Math.clamp(yaml.getInt("reports.chat-lines", 6), 0, 30);

        List<PluginConfig.Reason> reasons = new ArrayList<>();
        ConfigurationSection section = yaml.getConfigurationSection("reports.reasons");
        if (section == null) section = bundled.getConfigurationSection("reports.reasons");
        if (section != null) {
            for (String id : section.getKeys(false)) {
                String path = "reports.reasons." + id;
                // Each reason icon falls back to the bundled reason material, then to PAPER.
                Material icon = material(yaml, bundled, path + ".material", Material.PAPER);
                reasons.add(new PluginConfig.Reason(id.toLowerCase(Locale.ROOT), icon));
            }
        }
        if (reasons.isEmpty()) {
            // A report menu with nothing in it would be a dead end; keep one way out.
            problems.add(FILE + " > reports.reasons", "no-reasons");
            // The fallback reason uses the id "other" with an OAK_SIGN icon.
            reasons.add(new PluginConfig.Reason("other", Material.OAK_SIGN));
        }
        return new PluginConfig.ReportSettings(enabled, cooldown, chatLines, List.copyOf(reasons));
    }

    /** Enabled tools with their final slots, in {@link #TOOLS} order. */
    private List<PluginConfig.Tool> hotbar(YamlConfiguration yaml, YamlConfiguration bundled) {
        List<PluginConfig.Tool> tools = new ArrayList<>();
        Map<Integer, String> taken = new HashMap<>();

        for (String id : TOOLS) {
            String path = "hotbar." + id;
            // A disabled tool is skipped before it claims a slot, so it never blocks another tool.
            if (!yaml.getBoolean(path + ".enabled", true)) continue;

            // Without a bundled slot, the default is the count of tools accepted so far plus one,
            // so the third accepted tool defaults to 3.
            int defaultSlot = bundled.getInt(path + ".slot", tools.size() + 1);
            Object rawSlot = yaml.get(path + ".slot", defaultSlot);
            // A non-numeric slot such as "five" becomes -1 so the range check below reports it.
            int slot = rawSlot instanceof Number n ? n.intValue() : -1;

            if (slot < 1 || slot > 9) {
                problems.add(FILE + " > " + path + ".slot", "bad-slot",
                        "value", String.valueOf(rawSlot), "fallback", String.valueOf(defaultSlot));
                // The default slot replaces a bad one without its own range check.
                slot = defaultSlot;
            }
            if (taken.containsKey(slot)) {
                // Report which two tools share the key, then skip this one.
                problems.add(FILE + " > " + path + ".slot", "slot-taken",
                        "value", String.valueOf(slot), "other", taken.get(slot));
                continue;
            }
            taken.put(slot, id);

            Material on = material(yaml, bundled, path + ".material", Material.PAPER);
            // An off-material is only read when the bundled file defines one; otherwise the tool
            // looks the same in both states.
            Material off = bundled.contains(path + ".material-off")
                    ? material(yaml, bundled, path + ".material-off", on) : on;
            // Slots are configured 1 to 9 and stored zero-based, so slot 1 becomes 0.
            tools.add(new PluginConfig.Tool(id, slot - 1, on, off));
        }
        return List.copyOf(tools);
    }

    /** A material by name, falling back to the bundled default on any problem. */
    private Material material(YamlConfiguration yaml, YamlConfiguration bundled, String path, Material last) {
        // The fallback chain is the bundled material, then the caller's last resort when the
        // bundled value is missing or unknown.
        Material fallback = Material.matchMaterial(bundled.getString(path, ""));
        if (fallback == null) fallback = last;

        String raw = yaml.getString(path, "");
        if (raw.isBlank()) return fallback;

        Material m = Material.matchMaterial(raw.trim());
        // The name must resolve to a material that can be held as an item and is not air.
        if (m != null && m.isItem() && !m.isAir()) return m;

        problems.add(FILE + " > " + path, "bad-material", "value", raw, "fallback", fallback.name());
        return fallback;
    }

    private Sounds sounds(YamlConfiguration yaml, YamlConfiguration bundled) {
        Map<String, List<Sound>> out = new HashMap<>();
        ConfigurationSection defaults = bundled.getConfigurationSection("sounds");
        // With no bundled sounds section there are no sounds at all, and user entries are only
        // read under bundled names.
        if (defaults == null) return new Sounds(out);
        for (String name : defaults.getKeys(false)) {
            // The user value wins, with the bundled string as default for that sound.
            String raw = yaml.getString("sounds." + name, defaults.getString(name, ""));
            List<Sound> parsed = Sounds.parse(raw);
            // Sounds.parse signals a failed parse with null.
            if (parsed == null) {
                problems.add(FILE + " > sounds." + name, "bad-sound", "value", raw);
                // An unparsable entry plays nothing.
                parsed = List.of();
            }
            out.put(name, parsed);
        }
        return new Sounds(out);
    }

    private TextColor color(YamlConfiguration yaml, String path, TextColor fallback) {
        String raw = yaml.getString(path, "");
        if (raw.isBlank()) return fallback;
        // fromHexString yields null for text it cannot read as a hex colour, which is reported
        // below.
        TextColor c = TextColor.fromHexString(raw.trim());
        if (c == null) {
            problems.add(FILE + " > " + path, "bad-color", "value", raw,
                    "fallback", fallback.asHexString());
            return fallback;
        }
        return c;
    }

    private String option(YamlConfiguration yaml, String path, List<String> options) {
        // String.valueOf turns any YAML value into text, so an unquoted boolean such as true
        // becomes "true" and can match the console-unicode options.
        String raw = String.valueOf(yaml.get(path, options.getFirst())).toLowerCase(Locale.ROOT);
        if (options.contains(raw)) return raw;
        problems.add(FILE + " > " + path, "bad-option", "value", raw,
                "options", String.join(", ", options), "fallback", options.getFirst());
        // The first option is used after reporting the bad value together with the full list of
        // accepted choices.
        return options.getFirst();
    }
}
