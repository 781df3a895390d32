/*
 * Maps mob entity types to fixed skull owner names, filled once in a static initializer, so head
 * drops can look up which owner a mob's head should carry.
 */
package net.dorveza.DorvezaCore.headdrops;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.EntityType;

public class HeadNames {

    /**
     * Static and filled when the class loads, so lookups never see a partly built map.
     */
    private static Map<EntityType, String> map = new HashMap<>();

    static {
        map.put(EntityType.BLAZE, "MHF_Blaze");
        map.put(EntityType.CAVE_SPIDER, "MHF_CaveSpider");
        map.put(EntityType.CHICKEN, "MHF_Chicken");
        map.put(EntityType.COW, "MHF_Cow");
        map.put(EntityType.CREEPER, "MHF_Creeper");
        map.put(EntityType.ENDERMAN, "MHF_Enderman");
        map.put(EntityType.GHAST, "MHF_Ghast");
        map.put(EntityType.IRON_GOLEM, "MHF_Golem");
        map.put(EntityType.MUSHROOM_COW, "MHF_MushroomCow");
        map.put(EntityType.OCELOT, "MHF_Ocelot");
        map.put(EntityType.PIG, "MHF_Pig");
        map.put(EntityType.PIG_ZOMBIE, "MHF_PigZombie");
        map.put(EntityType.SHEEP, "MHF_Sheep");
        map.put(EntityType.SKELETON, "MHF_Skeleton");
        map.put(EntityType.SLIME, "MHF_Slime");
        map.put(EntityType.SPIDER, "MHF_Spider");
        map.put(EntityType.SQUID, "MHF_Squid");
        map.put(EntityType.VILLAGER, "MHF_Villager");
        map.put(EntityType.ZOMBIE, "MHF_Zombie");
    }

    public static String getName(EntityType type) {
        // Types not listed, such as a player or any other unmapped mob, give an empty string
        // rather than null.
        return map.getOrDefault(type, "");
    }

}
