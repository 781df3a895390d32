/* Stand-in for CraftBukkit 1.14 (no registry serves it): a compile-only shape with the members DorvezaCore names.
   The stand-in server runs 1.12, so nothing here runs. */
package org.bukkit.craftbukkit.v1_14_R1.metadata;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataStoreBase;

public abstract class EntityMetadataStore extends MetadataStoreBase<Entity> {
}
