/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls
 * (implemented by org.bukkit.craftbukkit.v1_12_R1.block.CraftBlock). */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    void setType(Material type);

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Block getRelative(BlockFace face);
}
