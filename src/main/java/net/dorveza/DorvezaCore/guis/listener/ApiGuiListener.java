/*
 * Routes clicks and closes in inventories held by a DynamicInventoryHolder to that holder. Every
 * such click is cancelled first, then passed either to the holder's player-inventory handler or to
 * the interaction registered for the clicked slot.
 */
package net.dorveza.DorvezaCore.guis.listener;

import net.dorveza.api.gui.DynamicInventoryHolder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.plugin.java.JavaPlugin;

public class ApiGuiListener implements Listener {

    private final JavaPlugin plugin;

    public ApiGuiListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs before other listeners, so they all see the click already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(final InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof DynamicInventoryHolder)) {
            return;
        }

        DynamicInventoryHolder holder = (DynamicInventoryHolder) event.getInventory().getHolder();

        // Cancelled before any handler runs, so items can't be moved even if no interaction
        // matches.
        event.setCancelled(true);

        if (event.getClickedInventory() != null) {
            // Clicks in the player's own inventory, below the GUI, go only to the holder's
            // player-inventory handler.
            if (event.getClickedInventory().getType().equals(InventoryType.PLAYER)) {
                holder.onPlayerInventoryClick((Player) event.getWhoClicked(), event);
                return;
            }
        }

        // A slot with no registered interaction is ignored; the click stays cancelled.
        if (holder.getInteractions().containsKey(event.getSlot()))
            holder.getInteractions().get(event.getSlot()).accept((Player) event.getWhoClicked(), event);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onInventoryClose(final InventoryCloseEvent event) {
        // Non-player viewers are ignored, so the cast below is always valid.
        if (!(event.getPlayer() instanceof Player)) return;

        if (event.getInventory().getHolder() instanceof DynamicInventoryHolder) {
            DynamicInventoryHolder holder = (DynamicInventoryHolder) event.getInventory().getHolder();
            holder.onClose((Player) event.getPlayer(), event);
        }
    }
}
