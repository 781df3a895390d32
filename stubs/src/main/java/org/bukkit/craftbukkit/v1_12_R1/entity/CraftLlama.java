/* Stand-in for CraftBukkit 1.12 (no registry serves it): the implementation the stand-in server spawns. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.entity.Llama;
import org.bukkit.entity.EntityType;

public class CraftLlama extends CraftChestedHorse implements Llama {
    public CraftLlama(Location location) {
        super(EntityType.LLAMA, location);
    }
}
