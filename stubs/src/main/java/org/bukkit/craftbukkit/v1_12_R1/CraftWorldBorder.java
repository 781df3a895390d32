/* Stand-in for CraftBukkit 1.12's world border (no registry serves it): keeps the centre and size set on it. */
package org.bukkit.craftbukkit.v1_12_R1;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;

public class CraftWorldBorder implements WorldBorder {
    private final World world;
    private volatile double centerX;
    private volatile double centerZ;
    private volatile double size = 60000000;

    public CraftWorldBorder(World world) {
        this.world = world;
    }

    @Override
    public Location getCenter() {
        return new Location(world, centerX, 0, centerZ);
    }

    @Override
    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    @Override
    public double getSize() {
        return size;
    }

    @Override
    public void setSize(double newSize) {
        // Kept as given; CraftBukkit clamps it to 1–60000000.
        size = newSize;
    }
}
