/*
 * Turns a "server" click inside the leveling selector into opening that server's achievements
 * menu. The click is cancelled and the current menu is closed. The new menu opens a tick later.
 */
package net.dorveza.DorvezaCore.leveling.listener;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.guis.data.GUIInventoryHolder;
import net.dorveza.DorvezaCore.guis.event.GUIClickEvent;
import net.dorveza.DorvezaCore.leveling.gui.LevelingGUI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.scheduler.BukkitRunnable;

public class GUIListener implements Listener {
    private final DorvezaCorePlugin plugin;

    public GUIListener(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onGUIClick(GUIClickEvent event) {
        // Only the server action is handled here; every other action is left to other listeners.
        if (!event.getAction().equalsIgnoreCase("server")) return;
        InventoryView openInventory = event.getPlayer().getOpenInventory();
        if (openInventory == null) {
            // Ignore when nothing open.
            return;
        }
        InventoryHolder holder = openInventory.getTopInventory().getHolder();
        // The selector is recognised when its holder's extra value is the string isLeveling,
        // ignoring case. Clicks in any other GUI pass through untouched.
        if (!(holder instanceof GUIInventoryHolder) || !(((GUIInventoryHolder) holder).getExtra() instanceof String) || !((String) ((GUIInventoryHolder) holder).getExtra()).equalsIgnoreCase("isLeveling")) {
            return;
        }
        event.setCancelled(true);
        String server = event.getActionValue();
        GUI.closeGUI(event.getPlayer());
        // Opening on the next tick lets the close finish first, rather than swapping inventories
        // within the same click handling.
        new BukkitRunnable() {
            @Override
            public void run() {
                LevelingGUI.open(event.getPlayer(), server);
            }
        }.runTaskLater(plugin, 1L);
    }
}
