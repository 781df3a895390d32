/*
 * Marks an inventory as belonging to a named duel kit, so code handed the inventory can read the
 * kit name back from its holder; the inventory stays null until setInventory is called.
 */
package net.dorveza.DorvezaCore.duels.data;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DuelKitInventoryHolder implements InventoryHolder {
    private final String kitName;
    private Inventory inventory;

    public DuelKitInventoryHolder(String kitName) {
        this.kitName = kitName;
    }

    public String getKitName() {
        return this.kitName;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
