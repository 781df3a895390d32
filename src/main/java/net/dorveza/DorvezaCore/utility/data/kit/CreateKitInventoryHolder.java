/*
 * Inventory holder that tags an open inventory with the kit being edited, so the kit listener can
 * recognise that inventory by its holder type and read the kit back when it closes.
 */
package net.dorveza.DorvezaCore.utility.data.kit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class CreateKitInventoryHolder implements InventoryHolder {
    private final Kits.Kit kit;

    /**
     * Stays null until setInventory is called, so getInventory returns null before that.
     */
    private Inventory inventory;

    public CreateKitInventoryHolder(Kits.Kit kit) {
        this.kit = kit;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inv) {
        inventory = inv;
    }

    public Kits.Kit getKit() {
        return kit;
    }
}
