/* Stand-in for CraftBukkit 1.8 (no registry serves it): a compile-only shape with the members DorvezaCore names.
   The stand-in server runs 1.12, so nothing here runs. */
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {

    public static net.minecraft.server.v1_8_R3.ItemStack asNMSCopy(ItemStack item) {
        throw new UnsupportedOperationException("compile-only shape");
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_8_R3.ItemStack item) {
        throw new UnsupportedOperationException("compile-only shape");
    }
}
