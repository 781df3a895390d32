/*
 * Marks the add-items inventory and records its player, so the close listener can recognise it by
 * holder type.
 */
package net.dorveza.DorvezaCore.itemfilter;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class EditorInventoryHolder implements InventoryHolder {

    private final Player player;
    private Inventory inventory;

    public EditorInventoryHolder(Player player) {
        this.player = player;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public Player getPlayer() {
        return this.player;
    }

    /**
     * Called after Bukkit.createInventory, which needs this holder to exist first; until then
     * getInventory returns null.
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

}
