/* Stand-in for CraftBukkit 1.12 (no registry serves it): the implementation the stand-in server spawns. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.entity.ChestedHorse;
import org.bukkit.entity.EntityType;

public abstract class CraftChestedHorse extends CraftAnimals implements ChestedHorse {
    private boolean carryingChest;

    protected CraftChestedHorse(EntityType type, Location location) {
        super(type, location);
    }

    @Override
    public boolean isCarryingChest() {
        return carryingChest;
    }

    @Override
    public void setCarryingChest(boolean chest) {
        // Only a flag; CraftBukkit also rebuilds the inventory.
        this.carryingChest = chest;
    }
}
