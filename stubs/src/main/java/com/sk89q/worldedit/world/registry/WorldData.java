/* Stand-in for WorldEdit 6 (no registry serves it): a world's block data registries (the stand-in keeps none). */
package com.sk89q.worldedit.world.registry;

public interface WorldData {
}
