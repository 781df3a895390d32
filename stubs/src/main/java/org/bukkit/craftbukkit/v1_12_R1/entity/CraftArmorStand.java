/* Stand-in for CraftBukkit 1.12 (no registry serves it): the implementation the stand-in server spawns. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    public CraftArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }
}
