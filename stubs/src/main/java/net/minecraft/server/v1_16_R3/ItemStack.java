/* Stand-in for Minecraft server 1.16 (NMS; no registry serves it): a compile-only shape with the members DorvezaCore
   names. The stand-in server runs 1.12, so nothing here runs. */
package net.minecraft.server.v1_16_R3;

public class ItemStack {

    public boolean hasTag() {
        throw new UnsupportedOperationException("compile-only shape");
    }

    public NBTTagCompound getTag() {
        throw new UnsupportedOperationException("compile-only shape");
    }

    public void setTag(NBTTagCompound tag) {
        throw new UnsupportedOperationException("compile-only shape");
    }
}
