/* Stand-in for WorldEdit 6 (no registry serves it): the world data of the legacy (1.12) block ids. */
package com.sk89q.worldedit.world.registry;

public class LegacyWorldData implements WorldData {
    private static final LegacyWorldData INSTANCE = new LegacyWorldData();

    public static LegacyWorldData getInstance() {
        return INSTANCE;
    }
}
