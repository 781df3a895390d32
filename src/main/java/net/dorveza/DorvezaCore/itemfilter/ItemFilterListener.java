/*
 * Connects player events to ItemFilterManager: joins load a filter, quits save it, and pickups of
 * a filtered material and durability pair are cancelled. It also runs a one-shot item prompt,
 * where listenForItems opens a holder-tagged inventory and stores a callback per player, and
 * closing that inventory passes its contents to the callback and then clears it.
 */
package net.dorveza.DorvezaCore.itemfilter;

import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemFilterListener implements Listener {

    /**
     * Holds at most one pending callback per player, so a new prompt replaces the old one; it is
     * static and shared by all listener instances.
     */
    private static Map<UUID, BiConsumer<Player, ItemStack[]>> listenForItems = new HashMap<>();

    static void listenForItems(UUID uuid, BiConsumer<Player, ItemStack[]> consumer) {
        Player player = Bukkit.getPlayer(uuid);

        EditorInventoryHolder holder = new EditorInventoryHolder(player);

        // The holder must exist before the inventory, so its inventory is filled in on the next
        // line.
        Inventory inventory = Bukkit.createInventory(holder, 54, ChatColor.AQUA + "" + ChatColor.BOLD + "Add Items");
        holder.setInventory(inventory);

        player.openInventory(inventory);

        listenForItems.put(uuid, consumer);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        ItemFilterManager.getInstance().loadFilter(event.getPlayer().getUniqueId());
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops any pending prompt so its callback never fires for a player who has left.
        listenForItems.remove(event.getPlayer().getUniqueId());

        ItemFilterManager.getInstance().saveFilter(event.getPlayer().getUniqueId());
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClose(InventoryCloseEvent event) {
        // Only inventories made by listenForItems carry this holder type; every other close is
        // ignored.
        if (!(event.getInventory().getHolder() instanceof EditorInventoryHolder)) {
            return;
        }

        EditorInventoryHolder holder = (EditorInventoryHolder) event.getInventory().getHolder();

        Player player = holder.getPlayer();
        UUID uuid = player.getUniqueId();

        if (listenForItems.containsKey(uuid)) {
            BiConsumer<Player, ItemStack[]> consumer = listenForItems.get(uuid);

            try {
                consumer.accept(player, holder.getInventory().getContents());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The two-argument remove clears the entry only if it still maps to this callback,
                // and finally runs even when the callback throws.
                listenForItems.remove(uuid, consumer);
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {

        Multimap<Material, Short> filteredTypes = ItemFilterManager.getInstance().getFiltered(event.getPlayer().getUniqueId());

        if (filteredTypes == null) {
            return;
        }

        // A match needs both material and durability; a stack of the same material with another
        // durability is still picked up.
        if (filteredTypes.containsEntry(event.getItem().getItemStack().getType(), event.getItem().getItemStack().getDurability())) {
            event.setCancelled(true);
        }

    }

}
