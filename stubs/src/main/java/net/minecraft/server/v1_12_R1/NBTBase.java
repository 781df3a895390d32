/* Stand-in for Minecraft server 1.12 (NMS; no registry serves it): only the members DorvezaCore calls. */
package net.minecraft.server.v1_12_R1;

/** An NBT value. */
public abstract class NBTBase {

    @Override
    public abstract NBTBase clone();
}
