/* Stand-in for Minecraft server 1.8 (NMS; no registry serves it): a compile-only shape with the members DorvezaCore
   names. The stand-in server runs 1.12, so nothing here runs. */
package net.minecraft.server.v1_8_R3;

import java.util.UUID;

public class Entity {

    public boolean dead;

    public boolean valid;

    public UUID getUniqueID() {
        throw new UnsupportedOperationException("compile-only shape");
    }
}
