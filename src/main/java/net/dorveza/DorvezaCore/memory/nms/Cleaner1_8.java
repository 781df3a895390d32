/*
 * Removes entity metadata whose entity is missing, dead or invalid on this older server build. The
 * store's private map is copied by reflection, keys whose UUID prefix the cache flags are gathered
 * and then removed from the copy, their cache entries are dropped, and the copy is written back
 * into the store's field. An error in the scan is logged and the copy still goes back.
 */
package net.dorveza.DorvezaCore.memory.nms;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import net.minecraft.server.v1_8_R3.Entity;
import net.dorveza.DorvezaCore.memory.Cleaner;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.metadata.EntityMetadataStore;
import org.bukkit.metadata.MetadataStoreBase;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class Cleaner1_8 extends Cleaner {

	private final boolean DEBUG = false;

	/**
	 * Verdicts live fifteen minutes because each lookup scans every loaded world's entity list for
	 * a matching UUID.
	 */
	protected LoadingCache<UUID, Boolean> cache = CacheBuilder.newBuilder()
			.expireAfterWrite(15, TimeUnit.MINUTES)
			.build(new CacheLoader<UUID, Boolean>() {
				@Override
				public Boolean load(@Nonnull UUID key) {
					Entity entity = Bukkit.getServer().getWorlds().stream()
							.flatMap(w -> ((CraftWorld) w).getHandle().entityList.stream())
							.filter(e -> e.getUniqueID().equals(key))
							.findAny()
							.orElse(null);

					// Mark as invalid (to be cleaned-up) if any of these conditions match:
					return entity == null || entity.dead || !entity.valid;
				}
			});

	@Override
	@SuppressWarnings("unchecked")
	public void runCleanup() {
		EntityMetadataStore entityMetadata = ((CraftServer) Bukkit.getServer()).getEntityMetadata();

		Field f;
		Map<String, Map<Plugin, MetadataValue>> map;
		try {
			f = MetadataStoreBase.class.getDeclaredField("metadataMap");
			f.setAccessible(true);
			// Working on a HashMap copy leaves the store's own map untouched until it is swapped
			// out below.
			map = new HashMap<>((Map<String, Map<Plugin, MetadataValue>>) f.get(entityMetadata));
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		System.out.println("Starting cleanup, initial size: " + map.size());

		int x = 0, y = 0, exc = 0;
		boolean hit = false;
		try {
			List<String> toRemove = new ArrayList<>();

			Iterator<Map.Entry<String, Map<Plugin, MetadataValue>>> i = map.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, Map<Plugin, MetadataValue>> next = i.next();

				String[] split = next.getKey().split(":", 2);
				// x and y both count flagged keys; removal waits until the scan ends so the
				// iteration never sees the map change.
				if (cache.getUnchecked(UUID.fromString(split[0]))) {
					x++;
					toRemove.add(next.getKey());
					y++;
				}
			}
			toRemove.forEach(map::remove);
			// an entity found gone now may be back by the next cleanup
			toRemove.forEach(k -> cache.invalidate(UUID.fromString(k.split(":", 2)[0])));
		} catch (Throwable e) {
			// A throw during the scan comes before any removal, so the unchanged copy is what gets
			// written back; exc is therefore at most one.
			exc++;
			Bukkit.getLogger().log(Level.WARNING, "Exception thrown during cleanup loop: " + e.getMessage());
			hit = true;
		}

		// Swap the cleaned copy back into the metadata store
		try {
			f.set(entityMetadata, map);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		// The counters are printed only when an exception was caught.
		if (hit) {
			System.out.println("x: " + x + ", y: " + y + ", exc: " + exc);
		}
	}
}
