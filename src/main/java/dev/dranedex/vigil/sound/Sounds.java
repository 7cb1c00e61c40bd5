package dev.dranedex.vigil.sound;

import dev.dranedex.vigil.Vigil;
import dev.dranedex.vigil.platform.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.key.InvalidKeyException;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * The sounds of config.yml by name. An entry is a list like
 * {@code "ui.button.click 0.6 1.4, block.note_block.pling"}: a sound key with an optional
 * volume and pitch, several separated by commas.
 */
public final class Sounds {

    private final Map<String, List<Sound>> sounds;

    public Sounds(Map<String, List<Sound>> sounds) {
        this.sounds = Map.copyOf(sounds);
    }

    /** The sounds of one entry; empty for a blank entry, null when any part can't be read. */
    public static @Nullable List<Sound> parse(String raw) {
        List<Sound> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) {
            return out;
        }
        for (String entry : raw.split(",")) {
            String[] parts = entry.trim().split("\\s+");
            if (parts[0].isEmpty() || parts.length > 3) {
                return null;
            }
            try {
                float volume = parts.length > 1 ? Float.parseFloat(parts[1]) : 1f;
                float pitch = parts.length > 2 ? Float.parseFloat(parts[2]) : 1f;
                if (!(volume >= 0) || !(pitch >= 0) || pitch > 2) {
                    return null;
                }
                out.add(Sound.sound(Key.key(parts[0]), Sound.Source.MASTER, volume, pitch));
            } catch (NumberFormatException | InvalidKeyException e) {
                return null;
            }
        }
        return out;
    }

    /** Plays each sound of that name to the player, on the player's thread; an unknown name plays nothing. */
    public void play(Vigil plugin, Player player, String name) {
        List<Sound> list = sounds.getOrDefault(name, List.of());
        if (list.isEmpty()) {
            return;
        }
        Tasks.on(plugin, player, () -> list.forEach(player::playSound));
    }
}
