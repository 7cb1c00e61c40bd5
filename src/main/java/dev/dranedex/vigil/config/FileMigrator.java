package dev.dranedex.vigil.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Adds missing keys to a user-customised config without overwriting anything.
 *
 * <p>Every key and parent section present in the bundled default is inserted
 * if the file lacks it, leaving every user value untouched, and
 * {@code config-version} is brought up to the bundled one. The original bytes
 * of any changed file are kept as {@code .bak}.
 */
public final class FileMigrator {

    private FileMigrator() {
    }

    /** @return the dotted paths that were added (empty when nothing changed) */
    public static List<String> migrate(File file, String bundledText) throws IOException {
        if (!file.isFile()) return List.of();

        String original = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        YamlConfiguration user = new YamlConfiguration();
        YamlConfiguration bundled = new YamlConfiguration();
        try {
            user.loadFromString(original);
            bundled.loadFromString(bundledText);
        } catch (InvalidConfigurationException ex) {
            // Unreadable YAML is left untouched.
            return List.of();
        }

        List<String> added = new ArrayList<>();
        for (String key : bundled.getKeys(true)) {
            // Passing true ignores defaults, so only values actually in the file count as present.
            if (user.contains(key, true)) continue;
            // A user's plain value where the default has a section stays as it is.
            if (key.contains(".") && !user.isConfigurationSection(key.substring(0, key.lastIndexOf('.')))) continue;
            // Deep keys list a section before its children, so creating it here lets its children
            // pass the parent check.
            if (bundled.isConfigurationSection(key)) {
                user.createSection(key);
            } else {
                user.set(key, bundled.get(key));
                // Only leaf values are reported; created sections are not listed.
                added.add(key);
            }
            // Carry the comments across so a new key never arrives undocumented.
            user.setComments(key, bundled.getComments(key));
            user.setInlineComments(key, bundled.getInlineComments(key));
        }

        if (bundled.contains("config-version")
                && user.getInt("config-version") != bundled.getInt("config-version")) {
            user.set("config-version", bundled.getInt("config-version"));
            // A version bump alone still counts as a change, so the file gets rewritten.
            if (added.isEmpty()) added.add("config-version");
        }
        // Unchanged files are neither rewritten nor backed up.
        if (added.isEmpty()) return added;

        // Keep the user's exact original bytes before touching the live file.
        Files.writeString(new File(file.getPath() + ".bak").toPath(),
                original, StandardCharsets.UTF_8);
        // Re-serialising can reformat the user's file, which is why the .bak copy is written
        // first.
        Files.writeString(file.toPath(), user.saveToString(), StandardCharsets.UTF_8);
        return added;
    }
}
