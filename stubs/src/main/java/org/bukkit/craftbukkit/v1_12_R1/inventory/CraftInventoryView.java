/* Stand-in for CraftBukkit 1.12 (no registry serves it): what a player has open. */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** The opened (top) inventory over the player's own inventory; raw slots as InventoryView describes. */
public class CraftInventoryView extends InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;

    public CraftInventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
        this.bottom = player.getInventory();
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return top.getType();
    }
}
