/* Stand-in for CraftBukkit 1.8 (no registry serves it): a compile-only shape with the members DorvezaCore names.
   The stand-in server runs 1.12, so nothing here runs. */
package org.bukkit.craftbukkit.v1_8_R3;

import net.minecraft.server.v1_8_R3.WorldServer;

import org.bukkit.World;

public abstract class CraftWorld implements World {

    public WorldServer getHandle() {
        throw new UnsupportedOperationException("compile-only shape");
    }
}
