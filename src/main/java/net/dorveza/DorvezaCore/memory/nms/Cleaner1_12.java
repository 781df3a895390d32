/*
 * Removes entity metadata whose entity is absent, dead or invalid. The store's private backing map
 * is read by reflection, each key's entity UUID is taken from before the first colon, and a
 * short-lived cache decides whether the entry goes; flagged entries are deleted through the
 * iterator, straight from the live map.
 */
package net.dorveza.DorvezaCore.memory.nms;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.memory.Cleaner;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.metadata.EntityMetadataStore;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataStoreBase;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class Cleaner1_12 extends Cleaner {

    /**
     * A verdict per UUID is reused for ten seconds, so keys sharing an entity need one server
     * lookup.
     */
    protected LoadingCache<UUID, Boolean> cache = CacheBuilder.newBuilder()
            .expireAfterWrite(10, TimeUnit.SECONDS)
            .build(new CacheLoader<UUID, Boolean>() {
                @Override
                public Boolean load(@Nonnull UUID key) {
                    Entity entity = Bukkit.getServer().getEntity(key);
                    // Mark as invalid (to be cleaned-up) if any of these conditions match:
                    return entity == null || entity.isDead() || !entity.isValid();
                }
            });

    @Override
    @SuppressWarnings("unchecked")
    public void runCleanup() {
        EntityMetadataStore entityMetadata = ((CraftServer) Bukkit.getServer()).getEntityMetadata();

        Map<String, Map<Plugin, MetadataValue>> map;
        try {
            // The field is declared on the base store class and opened with setAccessible; failure
            // aborts the pass as a RuntimeException.
            Field f = MetadataStoreBase.class.getDeclaredField("metadataMap");
            f.setAccessible(true);
            map = (Map<String, Map<Plugin, MetadataValue>>) f.get(entityMetadata);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Iterator<Map.Entry<String, Map<Plugin, MetadataValue>>> i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Map<Plugin, MetadataValue>> next = i.next();

            // A key such as uuid:name yields the UUID first; a non-UUID prefix makes fromString
            // throw, ending the pass.
            String[] split = next.getKey().split(":", 2);
            if (cache.getUnchecked(UUID.fromString(split[0]))) {
                i.remove();
            }
        }
    }
}
