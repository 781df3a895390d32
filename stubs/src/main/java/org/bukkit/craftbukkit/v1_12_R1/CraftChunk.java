/* Stand-in for CraftBukkit 1.12's chunk (no registry serves it): a 16x16 column of a CraftWorld. */
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x;
    private final int z;

    public CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Entity[] getEntities() {
        // Every entity of the world is scanned and kept when its block coordinates shifted right
        // by 4 match this chunk, unlike CraftBukkit, which reads the chunk's own entity lists.
        List<Entity> result = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            Location location = entity.getLocation();
            if (location.getBlockX() >> 4 == x && location.getBlockZ() >> 4 == z) result.add(entity);
        }
        return result.toArray(new Entity[0]);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CraftChunk && ((CraftChunk) other).world == world && ((CraftChunk) other).x == x
                && ((CraftChunk) other).z == z;
    }

    @Override
    public int hashCode() {
        return (world.getName().hashCode() * 31 + x) * 31 + z;
    }
}
