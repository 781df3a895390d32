/* Stand-in for Minecraft 1.12's NMS player (no registry serves it): only the `ping` field DorvezaCore reads
 * through CraftPlayer.getHandle(). The stand-in server has no network, so the ping stays 0 unless the host sets it. */
package net.minecraft.server.v1_12_R1;

public class EntityPlayer {
    public int ping;
}
