/*
 * Inventory holder that tags an inventory with a GUI name, a player and an optional extra object.
 */
package net.dorveza.DorvezaCore.guis.data;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class GUIInventoryHolder implements InventoryHolder {

    private Player player;
    private final String gui;
    /**
     * Null until setInventory is called, so getInventory returns null before that.
     */
    private Inventory inventory;
    /**
     * Untyped extra data; readers must cast it to whatever was stored.
     */
    private Object extra;

    public GUIInventoryHolder(Player player, String gui) {
        this.player = player;
        this.gui = gui;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public String getGui() {
        return gui;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
