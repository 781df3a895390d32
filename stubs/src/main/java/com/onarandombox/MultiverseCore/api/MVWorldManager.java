/* Stand-in for Multiverse-Core (no registry serves it): compile shape only. */
package com.onarandombox.MultiverseCore.api;

import org.bukkit.World;

public interface MVWorldManager {
    MultiverseWorld getMVWorld(World world);
}
