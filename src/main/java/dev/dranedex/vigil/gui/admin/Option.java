package dev.dranedex.vigil.gui.admin;

import java.util.List;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

/** En rad i editorn: växel, tal, val i tur eller länk till en annan meny. */
public record Option(
        Kind kind, String path, String key, Material icon,
        int min, int max, int step, int big, List<String> values,
        @Nullable Runnable open, TagResolver... tags) {

    public static Option bool(String path, String key, Material icon) {
        return new Option(Kind.BOOL, path, key, icon, 0, 0, 0, 0, List.of(), null);
    }

    public static Option number(String path, String key, Material icon,
            int min, int max, int step, int big, TagResolver... tags) {
        return new Option(Kind.INT, path, key, icon, min, max, step, big, List.of(), null, tags);
    }

    public static Option cycle(String path, String key, Material icon, List<String> values) {
        return new Option(Kind.CYCLE, path, key, icon, 0, 0, 0, 0, values, null);
    }

    /** Ingen nod i config, bara en ingång till en annan meny. */
    public static Option link(String key, Material icon, Runnable open) {
        return new Option(Kind.LINK, "", key, icon, 0, 0, 0, 0, List.of(), open);
    }

    public @Nullable Runnable open() { return open; }

    public enum Kind { BOOL, INT, CYCLE, LINK }
}
