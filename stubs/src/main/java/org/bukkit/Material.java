/* Stand-in for the Bukkit 1.12 API (no registry serves it): the 1.12 legacy materials DorvezaCore names, with
 * their numeric id, stack size, durability and whether light passes them (isTransparent). */
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    AIR(0, true),
    GRASS(2),
    SAPLING(6, true),
    BEDROCK(7),
    WATER(8),
    STATIONARY_WATER(9),
    LAVA(10),
    STATIONARY_LAVA(11),
    LAPIS_BLOCK(22),
    WEB(30),
    WOOL(35),
    STEP(44),
    TNT(46),
    BOOKSHELF(47),
    WOOD_STAIRS(53),
    CHEST(54),
    DIAMOND_ORE(56),
    SIGN_POST(63),
    LADDER(65, true),
    COBBLESTONE_STAIRS(67),
    WALL_SIGN(68),
    STONE_PLATE(70),
    WOOD_PLATE(72),
    STONE_BUTTON(77, true),
    CACTUS(81),
    FENCE(85),
    SOUL_SAND(88),
    STAINED_GLASS(95),
    TRAP_DOOR(96),
    IRON_FENCE(101),
    FENCE_GATE(107),
    BRICK_STAIRS(108),
    SMOOTH_STAIRS(109),
    NETHER_FENCE(113),
    NETHER_BRICK_STAIRS(114),
    CAULDRON(118),
    ENDER_PORTAL_FRAME(120),
    WOOD_STEP(126),
    SANDSTONE_STAIRS(128),
    ENDER_CHEST(130),
    SPRUCE_WOOD_STAIRS(134),
    BIRCH_WOOD_STAIRS(135),
    JUNGLE_WOOD_STAIRS(136),
    COBBLE_WALL(139),
    WOOD_BUTTON(143, true),
    ANVIL(145),
    TRAPPED_CHEST(146),
    GOLD_PLATE(147),
    IRON_PLATE(148),
    DAYLIGHT_DETECTOR(151),
    REDSTONE_BLOCK(152),
    HOPPER(154),
    QUARTZ_STAIRS(156),
    STAINED_CLAY(159),
    STAINED_GLASS_PANE(160),
    ACACIA_STAIRS(163),
    DARK_OAK_STAIRS(164),
    BARRIER(166),
    CARPET(171, true),
    STANDING_BANNER(176),
    WALL_BANNER(177),
    RED_SANDSTONE_STAIRS(180),
    STONE_SLAB2(182),
    SPRUCE_FENCE_GATE(183),
    BIRCH_FENCE_GATE(184),
    JUNGLE_FENCE_GATE(185),
    DARK_OAK_FENCE_GATE(186),
    ACACIA_FENCE_GATE(187),
    SPRUCE_FENCE(188),
    BIRCH_FENCE(189),
    JUNGLE_FENCE(190),
    DARK_OAK_FENCE(191),
    ACACIA_FENCE(192),
    PURPUR_STAIRS(203),
    PURPUR_SLAB(205),
    ARROW(262, 64, 0),
    DIAMOND_SWORD(276, 1, 1561),
    GOLD_INGOT(266, 64, 0),
    CHAINMAIL_HELMET(302, 1, 165),
    CHAINMAIL_CHESTPLATE(303, 1, 240),
    CHAINMAIL_LEGGINGS(304, 1, 225),
    CHAINMAIL_BOOTS(305, 1, 195),
    DIAMOND_BOOTS(313, 1, 429),
    SIGN(323, 16, 0),
    WOOD_DOOR(324, 64, 0),
    BUCKET(325, 16, 0),
    PAPER(339, 64, 0),
    COMPASS(345, 64, 0),
    BED(355, 1, 0),
    MAP(358, 64, 0),
    ROTTEN_FLESH(367, 64, 0),
    POTION(373, 1, 0),
    SKULL_ITEM(397, 64, 0),
    BANNER(425, 16, 0);

    private static final Map<Integer, Material> BY_ID = new HashMap<>();

    static {
        for (Material material : values()) BY_ID.put(material.id, material);
    }

    private final int id;
    private final int maxStackSize;
    private final short maxDurability;
    private final boolean transparent;

    /** A block that stacks to 64 and stops light. */
    Material(int id) {
        this(id, false);
    }

    Material(int id, boolean transparent) {
        this.id = id;
        this.maxStackSize = 64;
        this.maxDurability = 0;
        this.transparent = transparent;
    }

    /** An item (ids from 256 up). */
    Material(int id, int maxStackSize, int maxDurability) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        this.maxDurability = (short) maxDurability;
        this.transparent = false;
    }

    public int getId() {
        return id;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public boolean isBlock() {
        return id < 256;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public static Material getMaterial(int id) {
        return BY_ID.get(id);
    }

    public static Material getMaterial(String name) {
        try {
            // A null name makes valueOf throw NullPointerException here, while Bukkit's
            // getMaterial looks the name up in a map and returns null.
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** By name (any case, spaces or dashes for underscores, an optional "minecraft:") or by numeric id. */
    public static Material matchMaterial(String name) {
        // A null name fails here with NullPointerException from toUpperCase, while Bukkit's
        // matchMaterial rejects it with IllegalArgumentException; this stub also turns dashes into
        // underscores, which Bukkit does not, so "stone-button" gives STONE_BUTTON here and null
        // there.
        String filtered = name.toUpperCase(Locale.ROOT);
        if (filtered.startsWith("MINECRAFT:")) filtered = filtered.substring("MINECRAFT:".length());
        filtered = filtered.replaceAll("[\\s-]+", "_").replaceAll("\\W", "");
        try {
            return getMaterial(Integer.parseInt(filtered));
        } catch (NumberFormatException e) {
            return getMaterial(filtered);
        }
    }
}
