/* Stand-in for Multiverse-Core (no registry serves it): compile shape only. */
package com.onarandombox.MultiverseCore.api;

public interface MultiverseWorld {
    void setKeepSpawnInMemory(boolean value);
}
