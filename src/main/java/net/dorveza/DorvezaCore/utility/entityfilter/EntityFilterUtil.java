/*
 * Selects one implementation of chunk entity filtering and villager AI checks from the server's
 * package name and caches it in a static field. Package names containing "1_8" or "1_12" get the
 * matching reflective subclass; any other server gets an inline version that uses only Bukkit
 * calls.
 */
package net.dorveza.DorvezaCore.utility.entityfilter;

import java.util.Arrays;
import java.util.stream.Stream;

import net.dorveza.DorvezaCore.utility.entityfilter.nms.EntityFilterUtil1_12;
import net.dorveza.DorvezaCore.utility.entityfilter.nms.EntityFilterUtil1_8;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;

public abstract class EntityFilterUtil {
    public static EntityFilterUtil instance;

    /**
     * Chosen lazily on the first call and reused afterwards; for example, a package name
     * containing "1_12" yields EntityFilterUtil1_12 from then on.
     */
    public static EntityFilterUtil get() {
        if (instance == null) {
            String name = Bukkit.getServer().getClass().getPackage().getName();
            if (name.contains("1_8")) {
                instance = new EntityFilterUtil1_8();
            } else if (name.contains("1_12")) {
                instance = new EntityFilterUtil1_12();
            } else {
                instance = new EntityFilterUtil() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public <T extends Entity> Stream<T> getEntityInChunkByClass(Chunk chunk, Class<T> clazz) {
                        // isInstance also keeps subclasses, so passing Entity.class returns every
                        // entity in the chunk; the cast matches what the filter kept.
                        return Arrays.stream(chunk.getEntities()).filter(clazz::isInstance).map(e -> (T) e);
                    }

                    @Override
                    public boolean hasAI(Villager villager) {
                        // Without version-specific access, every villager is reported as having
                        // AI.
                        return true;
                    }
                };
            }
        }
        return instance;
    }

    public abstract <T extends Entity> Stream<T> getEntityInChunkByClass(Chunk chunk, Class<T> clazz);

    @SuppressWarnings("deprecation")
    public abstract boolean hasAI(Villager villager);
}
