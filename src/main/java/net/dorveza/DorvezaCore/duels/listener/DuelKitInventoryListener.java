/*
 * Protects and saves kit-editing inventories, which are recognised by their
 * DuelKitInventoryHolder. Clicks on barrier items are cancelled so those slots cannot be moved. On
 * close, the kit name and contents are read on the event thread. An async task then serializes the
 * first 40 slots to Base64, upserts them into dorveza_duels_kits and tells the player.
 */
package net.dorveza.DorvezaCore.duels.listener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.duels.Messages;
import net.dorveza.DorvezaCore.duels.data.DuelKitInventoryHolder;
import net.dorveza.DorvezaCore.utility.CoreUtil;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class DuelKitInventoryListener implements Listener {

    private final JavaPlugin plugin;

    public DuelKitInventoryListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent e) {
        InventoryHolder holder = e.getInventory().getHolder();

        if (!(holder instanceof DuelKitInventoryHolder)) {
            return;
        }

        // getCurrentItem is null for an empty slot, hence the null check before reading its type.
        if (e.getCurrentItem() != null && e.getCurrentItem().getType().equals(Material.BARRIER)) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClose(InventoryCloseEvent e) {
        InventoryHolder holder = e.getInventory().getHolder();

        if (!(holder instanceof DuelKitInventoryHolder)) {
            return;
        }

        String kitName = ((DuelKitInventoryHolder) holder).getKitName();
        // The contents are read here, on the event thread, before the task is scheduled; the task
        // only uses this array.
        ItemStack[] contents = e.getInventory().getContents();

        // Running the database write asynchronously keeps the connection and query off the server
        // thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                try (Connection connection = CoreSettings.getInstance().getConnection()) {
                    // This is MySQL upsert syntax: if a row with the same key already exists, its
                    // contents are replaced instead of a duplicate being inserted.
                    String sql = "INSERT INTO dorveza_duels_kits (KitName, Contents) VALUES (?, ?) " +
                            "ON DUPLICATE KEY UPDATE " +
                            "KitName = VALUES(KitName), " +
                            "Contents = VALUES(Contents)";
                    try (PreparedStatement st = connection.prepareStatement(sql)) {
                        st.setString(1, kitName);

                        // only the first 40 slots are stored
                        ItemStack[] dbContents = new ItemStack[40];
                        // This loop requires the inventory to hold at least 40 slots, and any slot
                        // after index 39 is not saved.
                        for (int i = 0; i < 40; i++) {
                            dbContents[i] = contents[i];
                        }

                        st.setString(2, CoreUtil.itemStackArrayToBase64(dbContents));
                        st.executeUpdate();
                    }
                    Messages.DUELKIT_UPDATED.msg(e.getPlayer());
                } catch (SQLException exception) {
                    // A SQL failure is rethrown unchecked, so the player gets no update message
                    // when the save fails.
                    throw new RuntimeException(exception);
                }
            }
        }.runTaskAsynchronously(plugin);
    }
}
