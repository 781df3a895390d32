/* Stand-in for CraftBukkit 1.12 (no registry serves it): the implementation the stand-in server spawns. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** An item lying in a world (World.dropItem / dropItemNaturally). */
public class CraftItem extends CraftEntity implements Item {
    private final ItemStack stack;

    public CraftItem(Location location, ItemStack stack) {
        super(EntityType.DROPPED_ITEM, location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }
}
