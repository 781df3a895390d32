/* Stand-in for CraftBukkit 1.12 (no registry serves it): the implementation the stand-in server spawns. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;

/** A plain 1.12 horse cannot carry a chest: the deprecated setter is refused as in CraftBukkit. */
public class CraftHorse extends CraftAnimals implements Horse {
    public CraftHorse(Location location) {
        super(EntityType.HORSE, location);
    }

    @Override
    public void setCarryingChest(boolean chest) {
        throw new UnsupportedOperationException("Not supported.");
    }
}
