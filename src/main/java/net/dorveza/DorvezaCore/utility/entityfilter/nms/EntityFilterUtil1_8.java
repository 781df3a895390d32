/*
 * Reads a chunk's entities straight from the server's internal chunk through its private
 * entitySlices field and converts those of the requested type into Bukkit entities. The chunk must
 * be a CraftChunk. Unlike its sibling, the class-to-wrapper cache is static and shared by all
 * instances.
 */
package net.dorveza.DorvezaCore.utility.entityfilter.nms;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.server.v1_8_R3.Chunk;
import net.minecraft.server.v1_8_R3.Entity;
import net.dorveza.DorvezaCore.utility.entityfilter.EntityFilterUtil;

import org.bukkit.craftbukkit.v1_8_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftVillager;
import org.bukkit.entity.Villager;

public class EntityFilterUtil1_8 extends EntityFilterUtil {

    public EntityFilterUtil1_8() {
        try {
            // A missing field makes the constructor throw, so the failure surfaces from
            // EntityFilterUtil.get().
            field = Chunk.class.getDeclaredField("entitySlices");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shared cache from internal entity class to the Bukkit wrapper class first seen for it, used
     * only for the type test.
     */
    private static Map<Class<? extends Entity>, Class<? extends org.bukkit.entity.Entity>> map = new ConcurrentHashMap<>();
    private Field field;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends org.bukkit.entity.Entity> Stream<T> getEntityInChunkByClass(org.bukkit.Chunk chunk, Class<T> clazz) {
        Chunk nmsChunk = ((CraftChunk) chunk).getHandle();
        List<Entity>[] entitySlices;
        try {
            entitySlices =  (List<Entity>[]) field.get(nmsChunk);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Slices are flattened in array order; an entity is kept when its cached wrapper class is
        // clazz or a subtype, then mapped to its Bukkit entity.
        return Arrays.stream(entitySlices).flatMap(Collection::stream)
                .filter(entity -> clazz.isAssignableFrom(map.computeIfAbsent(entity.getClass(), c -> entity.getBukkitEntity().getClass())))
                .map(entity -> (T) entity.getBukkitEntity());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean hasAI(Villager villager) {
        return (!((CraftVillager) villager).getHandle().ce());
    }
}
