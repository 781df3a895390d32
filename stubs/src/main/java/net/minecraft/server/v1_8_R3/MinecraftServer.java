/* Stand-in for Minecraft server 1.8 (NMS; no registry serves it): a compile-only shape with the members DorvezaCore
   names. The stand-in server runs 1.12, so nothing here runs. */
package net.minecraft.server.v1_8_R3;

/** TpsComponent sets these two by reflection. */
public abstract class MinecraftServer {

    public static int TPS = 20;

    public static long TICK_TIME = 1000000000L / TPS;
}
