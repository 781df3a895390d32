/*
 * Bukkit inventory holder that links a created inventory to the DynamicGui that made it, so the
 * click listener can recognise the inventory by its holder type and reach that gui's slot
 * callbacks.
 */
package net.dorveza.DorvezaCore.guis.dynamic;

import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class DynamicInventoryHolder implements InventoryHolder {

    private DynamicGui gui;
    private Inventory inventory;

    public DynamicInventoryHolder(DynamicGui gui) {
        this.gui = gui;
    }

    public Map<Integer, BiConsumer<Player, ItemStack>> getInteractions() {
        // Returns the gui's live map, so callbacks added after the menu opened still apply to
        // clicks in it.
        return gui.interactions;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }


}
