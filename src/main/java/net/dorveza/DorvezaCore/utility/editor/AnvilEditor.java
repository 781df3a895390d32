/*
 * Builds an anvil-type inventory for one player, seeds it with items and listens for clicks and
 * closes on that inventory while it is on screen. open creates the inventory with a fresh holder,
 * registers this object as a listener and then shows the inventory to the player. Clicks inside
 * the editor are cancelled so its contents stay put. Closing the same inventory unregisters the
 * listener.
 */
package net.dorveza.DorvezaCore.utility.editor;

import java.util.function.BiFunction;

import net.dorveza.DorvezaCore.DorvezaPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class AnvilEditor implements Listener {

    private final Player player;
    private final String title;
    /**
     * Each callback takes a String and the editor inventory and returns a Boolean; the on...
     * setters return this so they can be chained before open.
     */
    private BiFunction<String, Inventory, Boolean> leftSlotClick;
    private BiFunction<String, Inventory, Boolean> rightSlotClick;
    private BiFunction<String, Inventory, Boolean> resultClick;

    /**
     * Assigned by open; both handlers match events by equality with this inventory, so other
     * inventories the player uses are ignored.
     */
    private Inventory inventory;

    public AnvilEditor(Player player, String title) {
        this.player = player;
        this.title = title;
    }

    public AnvilEditor onLeftSlotClick(BiFunction<String, Inventory, Boolean> then) {
        this.leftSlotClick = then;
        return this;
    }

    public AnvilEditor onRightSlotClick(BiFunction<String, Inventory, Boolean> then) {
        this.rightSlotClick = then;
        return this;
    }

    public AnvilEditor onResultClick(BiFunction<String, Inventory, Boolean> then) {
        this.resultClick = then;
        return this;
    }

    /**
     * Opens an anvil editor inventory for the player
     * @param plugin The plugin that is opening the inventory
     * @param initialItems The initial items in the anvil editor
     */
    public void open(DorvezaPlugin plugin, ItemStack... initialItems) {
        AnvilInventoryHolder holder = new AnvilInventoryHolder();
        this.inventory = Bukkit.createInventory(holder, InventoryType.ANVIL, this.title);
        // The holder is linked afterwards because createInventory needs the holder before the
        // inventory exists.
        holder.setInventory(this.inventory);

        // Add the initial items to the anvil editor inventory
        for (int i = 0; i < initialItems.length; i ++) {
            this.inventory.setItem(i, initialItems[i]);
        }

        // Registered before the inventory is shown, so the first click already reaches
        // onInventoryClick.
        Bukkit.getPluginManager().registerEvents(this, plugin);

        this.player.openInventory(this.inventory);
    }

    private void destroy() {
        // Drops this object from every handler list it joined, so a closed editor stops receiving
        // events.
        HandlerList.unregisterAll(this);
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // A null clicked inventory means the click fell outside any inventory window.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(this.inventory)) {
            return;
        }

        // Cancelling keeps items from being taken out of or moved within the editor.
        event.setCancelled(true);

        switch (event.getSlotType()) {
            case CRAFTING: break;
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Only the close of this editor's own inventory ends listening.
        if (event.getInventory().equals(this.inventory)) {
            destroy();
        }
    }
}
