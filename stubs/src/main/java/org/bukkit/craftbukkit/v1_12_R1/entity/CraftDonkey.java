/* Stand-in for CraftBukkit 1.12 (no registry serves it): the implementation the stand-in server spawns. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.EntityType;

public class CraftDonkey extends CraftChestedHorse implements Donkey {
    public CraftDonkey(Location location) {
        super(EntityType.DONKEY, location);
    }
}
