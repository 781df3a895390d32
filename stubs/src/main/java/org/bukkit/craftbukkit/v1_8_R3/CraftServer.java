/* Stand-in for CraftBukkit 1.8 (no registry serves it): a compile-only shape with the members DorvezaCore names.
   The stand-in server runs 1.12, so nothing here runs. */
package org.bukkit.craftbukkit.v1_8_R3;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_8_R3.metadata.EntityMetadataStore;

public abstract class CraftServer implements Server {

    public EntityMetadataStore getEntityMetadata() {
        throw new UnsupportedOperationException("compile-only shape");
    }
}
