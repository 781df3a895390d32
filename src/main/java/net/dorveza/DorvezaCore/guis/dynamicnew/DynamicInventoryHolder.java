/*
 * Bukkit inventory holder for dynamicnew menus that links a created inventory to its DynamicGui.
 * It also relays the listener's player-inventory click and close events to the gui's optional
 * handlers.
 */
package net.dorveza.DorvezaCore.guis.dynamicnew;

import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DynamicInventoryHolder implements InventoryHolder {

    private DynamicGui gui;
    private Inventory inventory;

    public DynamicInventoryHolder(DynamicGui gui) {
        this.gui = gui;
    }

    public Map<Integer, BiConsumer<Player, InventoryClickEvent>> getInteractions() {
        return gui.interactions;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Does nothing when no handler is set; the listener has already cancelled the event, but the
     * handler receives it and may change that.
     */
    public void onPlayerInventoryClick(Player player, InventoryClickEvent event) {
        if (this.gui.onPlayerInventoryClick != null) {
            this.gui.onPlayerInventoryClick.accept(player, event);
        }
    }

    public void onClose(Player player, InventoryCloseEvent event) {
        if (this.gui.onClose != null) {
            this.gui.onClose.accept(player, event);
        }
        // Runs after the close handler, so the handler still sees the player tracked. Without this
        // removal, later item updates would keep writing into an inventory the player has closed.
        gui.inventories.remove(player);
    }

    public DynamicGui getGui() {
        return gui;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }


}
