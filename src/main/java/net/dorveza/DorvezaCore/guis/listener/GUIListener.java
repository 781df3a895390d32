/*
 * Routes Bukkit inventory events to three kinds of menu, told apart by the inventory's holder
 * type: configured GUI menus, the older dynamic menus and dynamicnew menus. Clicks in any of them
 * are cancelled so items cannot be moved. Configured buttons are turned into GUIClickEvents, which
 * onGUIClick handles by opening another menu, running a command as the player or the console, or
 * going back. Close and quit events tell GUI that the player left, and dynamicnew holders are told
 * about closes.
 */
package net.dorveza.DorvezaCore.guis.listener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dorveza.DorvezaCore.guis.data.Button;
import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.guis.data.GUIInventoryHolder;
import net.dorveza.DorvezaCore.guis.dynamic.DynamicInventoryHolder;
import net.dorveza.DorvezaCore.guis.event.GUIClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class GUIListener implements Listener {

    private final JavaPlugin plugin;

    public GUIListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs before handlers at every other priority.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInventoryClick(final InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof GUIInventoryHolder) {
            // Cancelled before any early return, so clicks in the player's own inventory below the
            // menu cannot move items either.
            event.setCancelled(true);

            if (event.getClickedInventory() != null) {
                if (event.getClickedInventory().getType().equals(InventoryType.PLAYER)) {
                    return;
                }
            }

            final GUIInventoryHolder holder = (GUIInventoryHolder) event.getInventory().getHolder();

            final Player player = holder.getPlayer();

            if (player == null) {
                return;
            }

            final GUI gui = GUI.getGUI(holder.getGui());

            if (gui == null) {
                return;
            }

            // Button map keys start at 1 while Bukkit slots start at 0, so raw slot 0 looks up
            // button 1.
            final int slot = event.getSlot() + 1;

            final Button button = gui.getMap().get(slot);

            if (button == null) {
                return;
            }

            // A null permission means any player may use the button.
            if (button.getActionPermission() != null && !player.hasPermission(button.getActionPermission())) {
                player.sendMessage(ChatColor.RED + "You're not allowed to perform this!");
                return;
            }

            Bukkit.getPluginManager().callEvent(new GUIClickEvent(player, button.getAction(), button.getActionValue()));
        } else if (event.getInventory().getHolder() instanceof DynamicInventoryHolder) {
            DynamicInventoryHolder holder = (DynamicInventoryHolder) event.getInventory().getHolder();

            event.setCancelled(true);

            if (event.getClickedInventory() != null) {
                if (event.getClickedInventory().getType().equals(InventoryType.PLAYER)) {
                    return;
                }
            }

            // Raw 0-based slot, matching the indices the older DynamicGui stores; its callbacks
            // get only the clicked stack.
            if (holder.getInteractions().containsKey(event.getSlot()))
                holder.getInteractions().get(event.getSlot()).accept((Player) event.getWhoClicked(), event.getCurrentItem());
        } else if (event.getInventory().getHolder() instanceof net.dorveza.DorvezaCore.guis.dynamicnew.DynamicInventoryHolder) {
            net.dorveza.DorvezaCore.guis.dynamicnew.DynamicInventoryHolder holder = (net.dorveza.DorvezaCore.guis.dynamicnew.DynamicInventoryHolder) event.getInventory().getHolder();

            event.setCancelled(true);

            if (event.getClickedInventory() != null) {
                if (event.getClickedInventory().getType().equals(InventoryType.PLAYER)) {
                    // Unlike the other two kinds, dynamicnew menus pass clicks in the player's own
                    // inventory to an optional handler instead of just ignoring them.
                    holder.onPlayerInventoryClick((Player) event.getWhoClicked(), event);
                    return;
                }
            }

            if (holder.getInteractions().containsKey(event.getSlot()))
                holder.getInteractions().get(event.getSlot()).accept((Player) event.getWhoClicked(), event);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onInventoryClose(final InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        // Called on every close by a player, whatever holder the inventory has.
        GUI.closeGUI(((Player) event.getPlayer()), false);

        // Only dynamicnew holders get a close notice; the older dynamic holder has no close hook.
        if (event.getInventory().getHolder() instanceof net.dorveza.DorvezaCore.guis.dynamicnew.DynamicInventoryHolder) {
            net.dorveza.DorvezaCore.guis.dynamicnew.DynamicInventoryHolder holder = (net.dorveza.DorvezaCore.guis.dynamicnew.DynamicInventoryHolder) event.getInventory().getHolder();
            holder.onClose((Player) event.getPlayer(), event);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuit(final PlayerQuitEvent event) {
        GUI.closeGUI(event.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onGUIClick(GUIClickEvent event) {
        final String action = event.getAction();

        // An empty action means the button does nothing.
        if (action.equals("")) {
            return;
        }

        // A null action value gives an empty array, so the length checks below return early.
        final String[] split = event.getActionValue() == null ? new String[0] : event.getActionValue().split(" ");
        final Player player = event.getPlayer();

        switch (action) {
            case "open-gui":
                if (split.length < 1) {
                    return;
                }

                GUI.closeGUI(event.getPlayer());

                // Deferred one server tick, so the next menu opens after the current click has
                // been handled and the old menu has closed.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Only the first word of the action value names the menu to open.
                        GUI.openGUI(split[0], player);
                    }
                }.runTaskLater(plugin, 1);
                break;
            case "execute-player":
                if (split.length < 1) {
                    return;
                }

                GUI.closeGUI(event.getPlayer());

                // The full action value is used, not just its first word, so commands keep their
                // arguments.
                String cmd = event.getActionValue();
                Pattern p = Pattern.compile("%player%");
                // Replaces every %player% with the clicker's name: "give %player% 1" for a player
                // named Sam becomes "give Sam 1".
                Matcher matcher = p.matcher(cmd);
                while (matcher.find()) {
                    cmd = cmd.replaceAll("%player%", event.getPlayer().getName());
                    matcher = p.matcher(cmd);
                }

                // Dispatched with the player as sender, so the player's own permissions apply.
                Bukkit.dispatchCommand(event.getPlayer(), cmd);
                break;
            case "execute-console":
                if (split.length < 1) {
                    return;
                }

                GUI.closeGUI(event.getPlayer());

                String consoleCmd = event.getActionValue();
                Pattern consolePattern = Pattern.compile("%player%");
                Matcher consoleMatcher = consolePattern.matcher(consoleCmd);
                while (consoleMatcher.find()) {
                    consoleCmd = consoleCmd.replaceAll("%player%", event.getPlayer().getName());
                    consoleMatcher = consolePattern.matcher(consoleCmd);
                }

                // Dispatched with the console as sender, so the player's permissions do not
                // restrict the command.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), consoleCmd);
                break;
            case "back":
                // Needs no action value, so no length check comes first.
                GUI.back(player);
                break;
        }
    }
}
