/* Stand-in for Minecraft server 1.8 (NMS; no registry serves it): a compile-only shape with the members DorvezaCore
   names. The stand-in server runs 1.12, so nothing here runs. */
package net.minecraft.server.v1_8_R3;

public class NBTTagCompound extends NBTBase {

    public void set(String key, NBTBase value) {
        throw new UnsupportedOperationException("compile-only shape");
    }

    public boolean hasKey(String key) {
        throw new UnsupportedOperationException("compile-only shape");
    }

    public long getLong(String key) {
        throw new UnsupportedOperationException("compile-only shape");
    }
}
