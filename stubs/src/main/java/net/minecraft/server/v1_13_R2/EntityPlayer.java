/* Stand-in for Minecraft server 1.13 (NMS; no registry serves it): a compile-only shape with the members DorvezaCore
   names. The stand-in server runs 1.12, so nothing here runs. */
package net.minecraft.server.v1_13_R2;

public class EntityPlayer {

    public int ping;
}
