/*
 * Builds a chest-style menu whose slot contents are computed for each player when it opens, and
 * stores click callbacks by slot index. Items are kept as functions from player to ItemStack, so
 * one menu can show different stacks to each viewer; fixed stacks are wrapped in functions that
 * ignore the player. Each call to open creates a new holder and inventory, fills every registered
 * slot for that player, and shows it. The holder hands the interaction map to the click listener,
 * which looks up the callback for the clicked slot.
 */
package net.dorveza.DorvezaCore.guis.dynamic;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class DynamicGui {

    private Map<Integer, Function<Player, ItemStack>> items;
    /**
     * Package-private so DynamicInventoryHolder can read it; keys are the same 0-based slot
     * indices used in items.
     */
    Map<Integer, BiConsumer<Player, ItemStack>> interactions;

    private String title;
    private final int size;

    @Deprecated
    public DynamicGui(String title, int rows) {
        this.title = title;
        // Three rows give 27 slots, indices 0 to 26.
        this.size = rows * 9;
        items = Maps.newHashMap();
        interactions = Maps.newHashMap();
    }

    @Deprecated
    public void addItemInteraction(Function<Player, ItemStack> item, BiConsumer<Player, ItemStack> interaction) {
        int i;
        // Finds the lowest unused slot index: with slots 0 and 1 filled, i stops at 2.
        for (i = 0; i < size; i++) {
            if (!items.containsKey(i)) break;
        }
        if (i == size) return; // every slot is taken: the item does not fit
        items.put(i, item);
        // A null interaction leaves any callback already stored for this slot in place.
        if (interaction != null) interactions.put(i, interaction);
    }

    @Deprecated
    public void addItem(Function<Player, ItemStack> item) {
        addItemInteraction(item, null);
    }

    @Deprecated
    public void addItemInteraction(ItemStack item, BiConsumer<Player, ItemStack> interaction) {
        addItemInteraction(player -> item, interaction);
    }

    @Deprecated
    public void addItem(ItemStack item) {
        addItemInteraction(item, null);
    }

    @Deprecated
    public void setItemInteraction(int slot, Function<Player, ItemStack> item, BiConsumer<Player, ItemStack> interaction) {
        // Replaces whatever item function this slot held before.
        items.put(slot, item);
        if (interaction != null) interactions.put(slot, interaction);
    }

    @Deprecated
    public void setItem(int slot, Function<Player, ItemStack> item) {
        items.put(slot, item);
    }

    @Deprecated
    public void setItemInteraction(int slot, ItemStack item, BiConsumer<Player, ItemStack> interaction) {
        setItemInteraction(slot, player -> item, interaction);
    }

    @Deprecated
    public void setItem(int slot, ItemStack item) {
        setItem(slot, player -> item);
    }

    @Deprecated
    public void setInteraction(int slot, BiConsumer<Player, ItemStack> interaction) {
        interactions.put(slot, interaction);
    }

    @Deprecated
    public void open(Player player) {
        DynamicInventoryHolder holder = new DynamicInventoryHolder(this);

        Inventory inventory = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inventory);

        // Each item function is called again on every open, with the player who is opening the
        // menu.
        items.forEach((slot, item) -> inventory.setItem(slot, item.apply(player)));

        player.openInventory(inventory);
    }
}
