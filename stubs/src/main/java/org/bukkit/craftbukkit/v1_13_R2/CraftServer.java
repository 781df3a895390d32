/* Stand-in for CraftBukkit 1.13 (no registry serves it): a compile-only shape with the members DorvezaCore names.
   The stand-in server runs 1.12, so nothing here runs. */
package org.bukkit.craftbukkit.v1_13_R2;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_13_R2.metadata.EntityMetadataStore;

public abstract class CraftServer implements Server {

    public EntityMetadataStore getEntityMetadata() {
        throw new UnsupportedOperationException("compile-only shape");
    }
}
