/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls, plus the
 * types the stand-in server spawns (PLAYER, DROPPED_ITEM, ARMOR_STAND, PRIMED_TNT, FALLING_BLOCK). */
package org.bukkit.entity;

/**
 * Order and ordinals differ from Bukkit's longer enum.
 */
public enum EntityType {
    DROPPED_ITEM,
    ARMOR_STAND,
    FIREWORK,
    PRIMED_TNT,
    FALLING_BLOCK,
    CREEPER,
    SKELETON,
    SPIDER,
    ZOMBIE,
    SLIME,
    GHAST,
    PIG_ZOMBIE,
    ENDERMAN,
    CAVE_SPIDER,
    BLAZE,
    PIG,
    SHEEP,
    COW,
    CHICKEN,
    SQUID,
    MUSHROOM_COW,
    OCELOT,
    IRON_GOLEM,
    HORSE,
    DONKEY,
    MULE,
    LLAMA,
    VILLAGER,
    PLAYER
}
