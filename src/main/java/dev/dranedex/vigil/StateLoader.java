package dev.dranedex.vigil;

import dev.dranedex.vigil.config.ConfigLoader;
import dev.dranedex.vigil.config.FileMigrator;
import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.config.Problems;
import dev.dranedex.vigil.message.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

// Reads the plugin's files and builds one fresh set of settings for Vigil: the config values,
// the problems found while reading, and each language's messages with their fallbacks.
final class StateLoader {

    // The language files shipped with the plugin, saved to the language folder only if they are missing.
    static final List<String> BUNDLED_LANGUAGES = List.of("en", "es");

    /**
     * Set once; the language and config files are read from this plugin's data folder and jar.
     */
    private final Vigil plugin;

    StateLoader(Vigil plugin) {
        this.plugin = plugin;
    }

    // Add to the plugin's files any settings the jar has but the live copies lack, then save the
    // jar's copy wherever a file is missing. Returns which files changed so startup can say so.
    List<String> saveDefaults() {
        File folder = plugin.getDataFolder();
        List<String> migrated = new ArrayList<>();
        // Migration runs before the missing files are saved, and only over these three paths, so a
        // language added to BUNDLED_LANGUAGES is saved when missing but gets no new keys.
        for (String path : List.of("config.yml", "lang/en.yml", "lang/es.yml")) {
            try (InputStream bundled = plugin.getResource(path)) {
                // A path the jar doesn't carry is skipped without a warning.
                if (bundled == null) continue;
                List<String> added = FileMigrator.migrate(new File(folder, path),
                        new String(bundled.readAllBytes(), StandardCharsets.UTF_8));
                if (!added.isEmpty()) migrated.add(path);
            } catch (IOException e) {
                // A file that can't be updated must not keep the plugin from reading what it can;
                // say so and go on with the next one.
                plugin.getComponentLogger().warn("Couldn't update {} with this version's new options: {}",
                        path, e.getMessage());
            }
        }
        saveIfMissing("config.yml");
        for (String language : BUNDLED_LANGUAGES) saveIfMissing("lang/" + language + ".yml");
        return migrated;
    }

    private void saveIfMissing(String path) {
        if (!new File(plugin.getDataFolder(), path).exists()) plugin.saveResource(path, false);
    }

    // The one place the plugin's settings are made
    VigilState load() {
        // A fresh list each load, so problems from an earlier load never carry into this one.
        Problems problems = new Problems();
        File folder = plugin.getDataFolder();

        PluginConfig config = new ConfigLoader(problems).load(
                read(new File(folder, "config.yml"), "config.yml", problems),
                bundled("config.yml"));
        return new VigilState(config, messages(folder, config, problems), problems);
    }

    private Messages messages(File folder, PluginConfig config, Problems problems) {
        YamlConfiguration jarEnglish = bundled("lang/en.yml");
        Map<String, YamlConfiguration> languages = new LinkedHashMap<>();
        // listFiles gives null when the folder is missing or can't be listed; then only the jar's
        // English is used.
        File[] files = new File(folder, "lang").listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            for (File file : files) {
                // Strip ".yml" (four characters) and lowercase, so "ES.yml" becomes "es". Two
                // files differing only in case share one code, and the later one listed replaces
                // the earlier.
                String code = file.getName().substring(0, file.getName().length() - 4).toLowerCase(Locale.ROOT);
                languages.put(code, read(file, "lang/" + file.getName(), problems));
            }
        }
        // Decided before the jar's English is added, so a default language with no file on disk
        // falls back to "en". The codes are lowercase, so the configured name must match in
        // lowercase.
        String fallback = languages.containsKey(config.defaultLanguage()) ? config.defaultLanguage() : "en";
        // A lang/en.yml on disk wins; the jar's English is used only when there is none.
        languages.putIfAbsent("en", jarEnglish);
        // Every language also reads the chosen fallback, so a line no translation supplies shows in
        // that language rather than in English. The fallback itself reads English, filling what it lacks;
        // the built-in English reads nothing, or it and the fallback would read each other.
        YamlConfiguration fallbackYaml = languages.get(fallback);
        // When the fallback is the jar's English itself, it gets no defaults, or it would read
        // itself.
        if (fallbackYaml != jarEnglish) fallbackYaml.setDefaults(jarEnglish);
        for (Map.Entry<String, YamlConfiguration> e : languages.entrySet()) {
            if (!e.getKey().equals(fallback) && e.getValue() != jarEnglish) e.getValue().setDefaults(fallbackYaml);
        }
        return new Messages(languages, fallback, config.perPlayerLanguage(),
                config.textStyle(), config.palette());
    }

    /**
     * A file that fails to load still yields an empty configuration, so a broken language still
     * exists and shows every line from its fallback. A missing config.yml is reported here as
     * bad-yaml too.
     */
    private YamlConfiguration read(File file, String name, Problems problems) {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
        } catch (Exception e) {
            // Only the first line of the error goes into the problem list.
            String msg = e.getMessage() == null ? e.getClass().getSimpleName()
                    : e.getMessage().lines().findFirst().orElse("?");
            problems.add(name, "bad-yaml", "error", msg);
        }
        return yaml;
    }

    /**
     * Gives an empty configuration when the jar lacks the path or it can't be parsed.
     */
    private YamlConfiguration bundled(String path) {
        YamlConfiguration yaml = new YamlConfiguration();
        try (InputStream in = plugin.getResource(path)) {
            if (in == null) return yaml;
            yaml.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | InvalidConfigurationException e) {
            // The file shipped inside Vigil can't be read. That is a bug in the shipped file,
            // not something the server's owner did, so ask for a report.
            plugin.getComponentLogger().warn(
                "Built-in {} can't be read ({}). Please report this.", path,
                e.getMessage() == null ? e.getClass().getSimpleName()
                        : e.getMessage().lines().findFirst().orElse(""));
        }
        return yaml;
    }

}
