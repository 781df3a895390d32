/* Stand-in for CraftBukkit 1.16 (no registry serves it): a compile-only shape with the members DorvezaCore names.
   The stand-in server runs 1.12, so nothing here runs. */
package org.bukkit.craftbukkit.v1_16_R3.entity;

import net.minecraft.server.v1_16_R3.EntityPlayer;

import org.bukkit.entity.Player;

public abstract class CraftPlayer implements Player {

    public EntityPlayer getHandle() {
        throw new UnsupportedOperationException("compile-only shape");
    }
}
