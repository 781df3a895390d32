/*
 * Staff command that points a player's compass at another player and keeps it pointed as that
 * player moves. The tracking map links each tracker's UUID to one tracked UUID. onCommand fills or
 * clears it, and the event handlers read it to refresh compasses when the target changes block and
 * to tell trackers when their target quits or joins. Vanished targets cannot be picked, and their
 * moves do not refresh compasses. Entries are not removed when either side logs out, so tracking
 * resumes when the target returns.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.vanish.VanishStatus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

@Permissible("dorveza.core.track")
@NoConsole
public class TrackCommand extends DorvezaCommand implements Listener {
    public TrackCommand() {
        super("track", "Track a player to see their location.");
    }

    /**
     * The key is the tracker and the value the tracked player; put replaces any earlier target, so
     * each tracker follows at most one player, while many trackers may share a target.
     */
    private Map<UUID, UUID> tracking = new HashMap<>();

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        Player player = (Player) sender;

        Player target = null;
        if (args != null && args.length > 0) {
            // "stop" is checked before any name lookup, so it can never pick a player named stop;
            // it clears the entry and removes every compass in the inventory, not just the one
            // given here.
            if (args[0].equalsIgnoreCase("stop")) {
                tracking.remove(player.getUniqueId());
                player.getInventory().remove(Material.COMPASS);
                player.sendMessage(ChatColor.GREEN + "Stopped all tracking.");
                return;
            }

            target = Bukkit.getPlayer(args[0]);
        }

        // No argument, an offline name and a vanished target all give the same not-found message.
        if (target == null || !target.isOnline() || VanishStatus.get(target.getUniqueId()).isVanished()) {
            Localization.Global.PLAYER_NOT_FOUND.msg(sender);
            return;
        }

        updateCompass(player, target);
        tracking.put(player.getUniqueId(), target.getUniqueId());
        sender.sendMessage(ChatColor.GREEN + "Started tracking " + target.getName() + ".");
    }

    private void updateCompass(Player tracker, Player tracked) {
        // A compass is added only if none is already in the inventory; it goes into slot 8, the
        // last hotbar slot, replacing whatever was there.
        if (!tracker.getInventory().contains(Material.COMPASS)) {
            tracker.getInventory().setItem(8, new ItemStack(Material.COMPASS));
        }

        // The compass target is a fixed location, so it only follows the tracked player when this
        // is called again.
        tracker.setCompassTarget(tracked.getLocation());
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only moves that cross into a different block refresh compasses; head turns and moves
        // within one block are ignored.
        if (event.getFrom().getBlock().equals(event.getTo().getBlock())) return;
        Player player = event.getPlayer();

        // containsValue exits early for a player nobody tracks, before the loop scans every entry.
        if (!tracking.containsValue(player.getUniqueId())) return;

        for (Map.Entry<UUID, UUID> entry : tracking.entrySet()) {
            UUID staff = entry.getKey();
            UUID tracked = entry.getValue();
            if (tracked.equals(player.getUniqueId())) {
                Player tracker = Bukkit.getPlayer(staff);

                // Offline trackers are skipped but keep their entry.
                if (tracker == null || !tracker.isOnline() || VanishStatus.get(player.getUniqueId()).isVanished()) continue;

                updateCompass(tracker, player);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // The entry is kept, so onPlayerJoin can announce the same player's return; a vanished
        // target leaves without a message.
        if (!tracking.containsValue(player.getUniqueId())) return;

        tracking.forEach((tracker, tracked) -> {
            if (tracked.equals(player.getUniqueId()) && !VanishStatus.get(tracked).isVanished()) {
                // The tracker may have logged out while still tracking
                Player trackerPlayer = Bukkit.getPlayer(tracker);
                if (trackerPlayer != null) {
                    trackerPlayer.sendMessage(ChatColor.RED + "The player you are tracking has logged out.");
                }
            }
        });
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        if (!tracking.containsValue(player.getUniqueId())) return;

        tracking.forEach((staff, tracked) -> {
            if (tracked.equals(player.getUniqueId()) && !VanishStatus.get(tracked).isVanished()) {
                Player staffPlayer = Bukkit.getPlayer(staff);
                if (staffPlayer != null) {
                    staffPlayer.sendMessage(ChatColor.GREEN + "The player you are tracking has logged in.");
                }
            }
        });
    }

}
