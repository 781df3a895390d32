/* Stand-in for CraftBukkit 1.12's block (no registry serves it): a view of one position of a CraftWorld. */
package org.bukkit.craftbukkit.v1_12_R1.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;

/**
 * A block is only its CraftWorld and coordinates; getType and setType go to that world on every
 * call, so two blocks for one position see the same type.
 */
public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.getBlockType(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setBlockType(x, y, z, type);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return new CraftBlock(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CraftBlock)) return false;
        CraftBlock block = (CraftBlock) other;
        return block.world == world && block.x == x && block.y == y && block.z == z;
    }

    @Override
    public int hashCode() {
        return ((y << 24 ^ x) * 31 + z) * 31 + world.hashCode();
    }

    @Override
    public String toString() {
        return "CraftBlock{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
    }
}
