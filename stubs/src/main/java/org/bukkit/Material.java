// Stand-in for Paper's org.bukkit.Material (only what Vigil calls).
package org.bukkit;

import java.util.Locale;
import net.kyori.adventure.key.*;
import net.kyori.adventure.translation.Translatable;

// A subset of the constants. Flags: b block, s solid, a air, n no item, 1 / 6 stacks to 1 / 16 (else 64).
public enum Material implements Keyed, Translatable {
    AIR("ba"), STONE("bs"), DIRT("bs"),
    GRASS_BLOCK("bs"), BEDROCK("bs"),
    PACKED_ICE("bs"),
    GOLD_ORE("bs"),
    DIAMOND_ORE("bs"), DEEPSLATE_DIAMOND_ORE("bs"), EMERALD_ORE("bs"), DEEPSLATE_EMERALD_ORE("bs"),
    ANCIENT_DEBRIS("bs"),
    REDSTONE_BLOCK("bs"), TNT("bs"), FURNACE("bs"), CHEST("bs"),
    TRAPPED_CHEST("bs"), BARREL("bs"), SHULKER_BOX("bs"), HOPPER("bs"),
    COMMAND_BLOCK("bs"), BARRIER("bs"), BELL("bs"), IRON_DOOR("bs"), OAK_DOOR("bs"),
    SCULK_SENSOR("bs"), OAK_SIGN("bs6"),
    COMPARATOR("b"),
    PLAYER_HEAD("b"), WHITE_WOOL("bs"),
    LIME_CONCRETE("bs"), YELLOW_CONCRETE("bs"),
    ORANGE_CONCRETE("bs"), RED_CONCRETE("bs"), BLACK_CONCRETE("bs"),
    LIME_DYE, GRAY_DYE,
    RED_DYE, DIAMOND, EMERALD,
    REDSTONE, ENDER_EYE,
    PAPER, BOOK, MAP, COMPASS, RECOVERY_COMPASS, CLOCK, NAME_TAG, LEAD, ARROW,
    POISONOUS_POTATO,
    ENDER_PEARL("6"), WRITTEN_BOOK("6"), WRITABLE_BOOK("1"),
    SHIELD("1"),
    SPYGLASS("1"), IRON_SWORD("1"),
    DIAMOND_SWORD("1"), IRON_AXE("1"),
    LEATHER_BOOTS("1"), IRON_HELMET("1");

    private final String flags;

    Material() { this(""); }
    Material(String flags) { this.flags = flags; }
    public boolean isBlock() { return flags.contains("b"); }
    public boolean isItem() { return !flags.contains("n"); }
    public boolean isAir() { return flags.contains("a"); }
    public boolean isSolid() { return flags.contains("s"); }
    public int getMaxStackSize() { return flags.contains("1") ? 1 : flags.contains("6") ? 16 : 64; }
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
    public Key key() { return getKey(); }
    public String translationKey() { return (isBlock() ? "block." : "item.") + "minecraft." + name().toLowerCase(Locale.ROOT); }

    public static Material getMaterial(String name) {
        for (Material m : values()) if (m.name().equals(name)) return m;
        return null;
    }

    // As Bukkit: "minecraft:" prefix, any case, spaces to underscores, other non-word characters dropped.
    public static Material matchMaterial(String name) {
        String s = name.startsWith("minecraft:") ? name.substring(10) : name;
        return getMaterial(s.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", ""));
    }
}
