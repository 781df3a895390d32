/*
 * Cancels spawner spawns when too many entities of the same group are already near the spawn
 * point. Each spawner spawn is sorted into the monster or animal group, which is dropped if that
 * group's check is off. Matching entities are then summed over a square of chunks, and the spawn
 * is cancelled once the sum reaches the group's limit.
 */
package net.dorveza.DorvezaCore.chunkentitylimiter.listeners;

import net.dorveza.DorvezaCore.chunkentitylimiter.ChunkEntityLimiterComponent;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class EntitySpawnListener implements Listener {

	@EventHandler
	public void onCreatureSpawn(CreatureSpawnEvent e) {
		// Only spawner-caused spawns are limited; every other spawn reason passes through
		// untouched.
		if(!(e.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER)) {
			return;
		}
		boolean monster;
		// Monster is tested before Creature because in Bukkit every Monster is also a Creature, so
		// reversing the order would send monsters into the animal branch.
		if(e.getEntity() instanceof Monster) {
			if(!ChunkEntityLimiterComponent.CHECK_MONSTERS.getValue()) {
				return;
			}
			monster = true;
		} else if(e.getEntity() instanceof Creature) {
			if(!ChunkEntityLimiterComponent.CHECK_ANIMALS.getValue()) {
				return;
			}
			monster = false;
		} else {
			return;
		}
		Location l = e.getLocation();
		Chunk c = l.getChunk();
		int entityCount = 0;
		int radius = ChunkEntityLimiterComponent.CHUNK_RADIUS.getValue();
		if(radius < 1) {
			entityCount = getEntityCount(c, monster);
		} else {
			int locX = c.getX();
			int locZ = c.getZ();
			// Scans (2r+1)^2 chunks centred on the spawn chunk; with r = 1 that is the 9 chunks
			// from x-1..x+1 and z-1..z+1.
			for(int zz=-radius;zz<=radius;zz++) {
				for(int xx=-radius;xx<=radius;xx++) {
					entityCount += getEntityCount(l.getWorld().getChunkAt(locX+xx, locZ+zz), monster);
				}
			}
		}
		final int entityLimit = monster ? ChunkEntityLimiterComponent.MONSTERS_LIMIT.getValue() : ChunkEntityLimiterComponent.ANIMALS_LIMIT.getValue();
		// The limit counts entities already present, so with a limit of 50 the spawn is cancelled
		// when 50 or more are found.
		if(entityCount >= entityLimit) {
			e.setCancelled(true);
		}
	}

    /**
     * Counts Monster instances when monster is true and Animals instances otherwise; other
     * entities in the chunk are never counted.
     */
    private int getEntityCount(Chunk c, boolean monster) {
        int count = 0;
        if (monster) {
            for (Entity entity : c.getEntities()) {
				if (entity instanceof Monster) {
                    count++;
                }
            }
        } else {
            for (Entity entity : c.getEntities()) {
				if (entity instanceof Animals) {
                    count++;
                }
            }
        }
        return count;
    }
}
