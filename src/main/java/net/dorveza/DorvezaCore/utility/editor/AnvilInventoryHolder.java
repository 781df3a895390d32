/*
 * Holds the inventory it marks. getInventory gives null until setInventory stores one.
 */
package net.dorveza.DorvezaCore.utility.editor;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class AnvilInventoryHolder implements InventoryHolder {
    private Inventory inventory;

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inv) {
        inventory = inv;
    }
}
