// Stand-in for Paper's org.bukkit.Material (only what Vigil calls).
package org.bukkit;

import java.util.Locale;
import net.kyori.adventure.key.*;
import net.kyori.adventure.translation.Translatable;

// A subset of the constants. Flags: b block, s solid, a air, n no item, 1 / 6 stacks to 1 / 16 (else 64).
public enum Material implements Keyed, Translatable {
    AIR("ba"), CAVE_AIR("ban"), VOID_AIR("ban"), WATER("bn"), LAVA("bn"), FIRE("bn"), STONE("bs"), DEEPSLATE("bs"), DIRT("bs"),
    GRASS_BLOCK("bs"), BEDROCK("bs"), COBBLESTONE("bs"), STONE_BRICKS("bs"), SAND("bs"), GRAVEL("bs"), OBSIDIAN("bs"), NETHERRACK("bs"),
    END_STONE("bs"), ICE("bs"), PACKED_ICE("bs"), BLUE_ICE("bs"), SNOW_BLOCK("bs"), OAK_LOG("bs"), OAK_PLANKS("bs"), OAK_LEAVES("bs"),
    GLASS("bs"), GLASS_PANE("bs"), COAL_ORE("bs"), DEEPSLATE_COAL_ORE("bs"), IRON_ORE("bs"), DEEPSLATE_IRON_ORE("bs"), COPPER_ORE("bs"),
    DEEPSLATE_COPPER_ORE("bs"), GOLD_ORE("bs"), DEEPSLATE_GOLD_ORE("bs"), REDSTONE_ORE("bs"), DEEPSLATE_REDSTONE_ORE("bs"), LAPIS_ORE("bs"),
    DEEPSLATE_LAPIS_ORE("bs"), DIAMOND_ORE("bs"), DEEPSLATE_DIAMOND_ORE("bs"), EMERALD_ORE("bs"), DEEPSLATE_EMERALD_ORE("bs"),
    NETHER_GOLD_ORE("bs"), NETHER_QUARTZ_ORE("bs"), ANCIENT_DEBRIS("bs"), IRON_BLOCK("bs"), GOLD_BLOCK("bs"), DIAMOND_BLOCK("bs"),
    EMERALD_BLOCK("bs"), REDSTONE_BLOCK("bs"), TNT("bs"), BOOKSHELF("bs"), CRAFTING_TABLE("bs"), FURNACE("bs"), CHEST("bs"),
    TRAPPED_CHEST("bs"), BARREL("bs"), ENDER_CHEST("bs"), SHULKER_BOX("bs"), HOPPER("bs"), DISPENSER("bs"), DROPPER("bs"), ANVIL("bs"),
    BEACON("bs"), SPAWNER("bs"), COMMAND_BLOCK("bs"), BARRIER("bs"), BELL("bs"), IRON_DOOR("bs"), OAK_DOOR("bs"), IRON_BARS("bs"),
    OAK_FENCE("bs"), SCULK_SENSOR("bs"), LANTERN("bs"), OAK_SIGN("bs6"), OAK_WALL_SIGN("bsn"), TORCH("b"), WALL_TORCH("bn"),
    REDSTONE_TORCH("b"), LADDER("b"), LEVER("b"), STONE_BUTTON("b"), OAK_PRESSURE_PLATE("b"), TRIPWIRE_HOOK("b"), COMPARATOR("b"),
    REPEATER("b"), COBWEB("b"), SHORT_GRASS("b"), POPPY("b"), PLAYER_HEAD("b"), SKELETON_SKULL("b"), WHITE_WOOL("bs"), RED_WOOL("bs"),
    LIME_WOOL("bs"), BLACK_WOOL("bs"), WHITE_CONCRETE("bs"), GRAY_CONCRETE("bs"), LIME_CONCRETE("bs"), YELLOW_CONCRETE("bs"),
    ORANGE_CONCRETE("bs"), RED_CONCRETE("bs"), BLACK_CONCRETE("bs"), WHITE_STAINED_GLASS_PANE("bs"), GRAY_STAINED_GLASS_PANE("bs"),
    BLACK_STAINED_GLASS_PANE("bs"), WHITE_DYE, ORANGE_DYE, MAGENTA_DYE, LIGHT_BLUE_DYE, YELLOW_DYE, LIME_DYE, PINK_DYE, GRAY_DYE,
    LIGHT_GRAY_DYE, CYAN_DYE, PURPLE_DYE, BLUE_DYE, BROWN_DYE, GREEN_DYE, RED_DYE, BLACK_DYE, DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT,
    NETHERITE_INGOT, COAL, REDSTONE, LAPIS_LAZULI, QUARTZ, STICK, STRING, FEATHER, BONE, GUNPOWDER, BLAZE_ROD, ENDER_EYE, NETHER_STAR,
    PAPER, BOOK, MAP, FILLED_MAP, COMPASS, RECOVERY_COMPASS, CLOCK, NAME_TAG, LEAD, ARROW, SPECTRAL_ARROW, FIREWORK_ROCKET,
    EXPERIENCE_BOTTLE, GLASS_BOTTLE, APPLE, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, GOLDEN_CARROT, BREAD, COOKED_BEEF, POISONOUS_POTATO,
    ENDER_PEARL("6"), SNOWBALL("6"), EGG("6"), BUCKET("6"), WRITTEN_BOOK("6"), WRITABLE_BOOK("1"), ENCHANTED_BOOK("1"), POTION("1"),
    WATER_BUCKET("1"), LAVA_BUCKET("1"), TOTEM_OF_UNDYING("1"), SHIELD("1"), BOW("1"), CROSSBOW("1"), TRIDENT("1"), MACE("1"),
    FISHING_ROD("1"), FLINT_AND_STEEL("1"), SHEARS("1"), SPYGLASS("1"), ELYTRA("1"), WOODEN_SWORD("1"), STONE_SWORD("1"), IRON_SWORD("1"),
    DIAMOND_SWORD("1"), NETHERITE_SWORD("1"), IRON_PICKAXE("1"), DIAMOND_PICKAXE("1"), NETHERITE_PICKAXE("1"), IRON_AXE("1"),
    DIAMOND_AXE("1"), IRON_SHOVEL("1"), DIAMOND_SHOVEL("1"), LEATHER_HELMET("1"), LEATHER_CHESTPLATE("1"), LEATHER_LEGGINGS("1"),
    LEATHER_BOOTS("1"), IRON_HELMET("1"), IRON_CHESTPLATE("1"), IRON_LEGGINGS("1"), IRON_BOOTS("1"), DIAMOND_HELMET("1"),
    DIAMOND_CHESTPLATE("1"), DIAMOND_LEGGINGS("1"), DIAMOND_BOOTS("1"), NETHERITE_HELMET("1"), NETHERITE_CHESTPLATE("1"),
    NETHERITE_LEGGINGS("1"), NETHERITE_BOOTS("1");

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
