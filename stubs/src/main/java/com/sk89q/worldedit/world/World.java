/* Stand-in for WorldEdit 6 (no registry serves it): only the members DorvezaCore calls. */
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.world.registry.WorldData;

public interface World {
    WorldData getWorldData();
}
