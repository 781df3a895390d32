/* Stand-in for WorldEdit 6's Bukkit adapter (no registry serves it): a Bukkit world seen by WorldEdit. */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.registry.LegacyWorldData;
import com.sk89q.worldedit.world.registry.WorldData;

public class BukkitWorld implements World {
    private final org.bukkit.World world;

    public BukkitWorld(org.bukkit.World world) {
        this.world = world;
    }

    @Override
    public WorldData getWorldData() {
        return LegacyWorldData.getInstance();
    }
}
