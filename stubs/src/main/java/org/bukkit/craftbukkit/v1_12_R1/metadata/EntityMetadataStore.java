/* Stand-in for CraftBukkit 1.12 (host implementation, no registry serves it): the entities' metadata store. */
package org.bukkit.craftbukkit.v1_12_R1.metadata;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataStoreBase;

public class EntityMetadataStore extends MetadataStoreBase<Entity> {
    @Override
    protected String disambiguate(Entity entity, String metadataKey) {
        return entity.getUniqueId() + ":" + metadataKey;
    }
}
