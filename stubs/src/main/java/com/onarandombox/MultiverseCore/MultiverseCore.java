/* Stand-in for Multiverse-Core (no registry serves it): compile shape only; the stand-in server does not run it. */
package com.onarandombox.MultiverseCore;

import com.onarandombox.MultiverseCore.api.MVWorldManager;

import org.bukkit.plugin.java.JavaPlugin;

public class MultiverseCore extends JavaPlugin {
    /**
     * Always throws, unlike Multiverse-Core.
     */
    public MVWorldManager getMVWorldManager() {
        throw new UnsupportedOperationException("Multiverse-Core does not run on the stand-in server");
    }
}
