/*
 * Works like the older per-player slot menu but tracks each player's open inventory, so adding or
 * setting an item after opening also updates every open view. Click callbacks receive the whole
 * InventoryClickEvent, and optional handlers cover clicks in the player's own inventory and
 * closing the menu. open registers the viewer in inventories, and the holder removes them when the
 * inventory closes. reset clears items, interactions and the tracked views together.
 */
package net.dorveza.DorvezaCore.guis.dynamicnew;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class DynamicGui {

    private Map<Integer, Function<Player, ItemStack>> items;
    Map<Integer, BiConsumer<Player, InventoryClickEvent>> interactions;

    BiConsumer<Player, InventoryCloseEvent> onClose;
    BiConsumer<Player, InventoryClickEvent> onPlayerInventoryClick;

    /**
     * Initialised here rather than in the constructor because the constructor's call to reset
     * clears it, and field initialisers run first.
     */
    Map<Player, Inventory> inventories = Maps.newHashMap();

    private String title;
    private final int size;

    public DynamicGui(String title, int rows) {
        this.title = title;
        this.size = rows * 9;
        reset();
    }

    /**
     * New maps replace the old ones, and holders read gui.interactions live, so open views lose
     * their callbacks at once. Their inventories keep the stacks already shown but stop receiving
     * updates.
     */
    public void reset() {
        this.items = Maps.newHashMap();
        this.interactions = Maps.newHashMap();
        inventories.clear();
    }

    public void addItemInteraction(Function<Player, ItemStack> item, BiConsumer<Player, InventoryClickEvent> interaction) {
        int i;
        for (i = 0; i < size; i++) {
            if (!items.containsKey(i)) break;
        }
        if (i == size) return; // every slot is taken: the item does not fit
        // Copied into an effectively final local so the lambda below can capture it; i itself
        // changes inside the loop.
        int slot = i;
        items.put(slot, item);
        // Pushes the new item into each open view, computing the stack for that viewer.
        inventories.forEach(((player, inventory) -> {
            inventory.setItem(slot, item.apply(player));
        }));
        if (interaction != null) interactions.put(i, interaction);
    }

    public void addItem(Function<Player, ItemStack> item) {
        addItemInteraction(item, null);
    }

    public void addItemInteraction(ItemStack item, BiConsumer<Player, InventoryClickEvent> interaction) {
        addItemInteraction(player -> item, interaction);
    }

    public void addItem(ItemStack item) {
        addItem(player -> item);
    }

    public void setItemInteraction(int slot, Function<Player, ItemStack> item, BiConsumer<Player, InventoryClickEvent> interaction) {
        items.put(slot, item);
        // Open views are updated even when the slot already held an item, so the new stack
        // replaces the old one on screen.
        inventories.forEach(((player, inventory) -> {
            inventory.setItem(slot, item.apply(player));
        }));
        if (interaction != null) interactions.put(slot, interaction);
    }

    public void setItem(int slot, Function<Player, ItemStack> item) {
        items.put(slot, item);
        inventories.forEach(((player, inventory) -> {
            inventory.setItem(slot, item.apply(player));
        }));
    }

    public void setItemInteraction(int slot, ItemStack item, BiConsumer<Player, InventoryClickEvent> interaction) {
        setItemInteraction(slot, player -> item, interaction);
    }

    public void setItem(int slot, ItemStack item) {
        setItem(slot, player -> item);
    }

    public void setInteraction(int slot, BiConsumer<Player, InventoryClickEvent> interaction) {
        interactions.put(slot, interaction);
    }

    public void setPlayerInventoryInteraction(BiConsumer<Player, InventoryClickEvent> onPlayerInventoryClick) {
        this.onPlayerInventoryClick = onPlayerInventoryClick;
    }

    public void setCloseInteraction(BiConsumer<Player, InventoryCloseEvent> onClose) {
        this.onClose = onClose;
    }

    public void open(Player player) {
        DynamicInventoryHolder holder = new DynamicInventoryHolder(this);

        Inventory inventory = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inventory);

        items.forEach((slot, item) -> inventory.setItem(slot, item.apply(player)));

        // If the player already had one of this gui's inventories open, the close event fired
        // while switching removes their entry. Putting the new inventory afterwards keeps this
        // view tracked.
        player.openInventory(inventory);

        // One entry per player, so opening the menu again replaces the player's earlier inventory.
        inventories.put(player, inventory);
    }
}
