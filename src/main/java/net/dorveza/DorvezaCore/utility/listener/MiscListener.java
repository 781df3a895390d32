/*
 * Applies several server-wide player and entity rules driven by UtilityComponent settings:
 * periodic flight revocation, join title and starter kit, chat gated on movement, a minimum ender
 * pearl distance, a flight reset after world changes, and blocking non-player entities from end
 * portals. The flight timer starts only if its setting is on at construction, and cancelTask stops
 * it. movingPlayers is shared by the chat, move and quit handlers.
 */
package net.dorveza.DorvezaCore.utility.listener;

import com.connorlinfoot.titleapi.TitleAPI;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.MojangUtil;
import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.DorvezaCore.utility.data.kit.Kits;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class MiscListener implements Listener {

    /**
     * Stays null when periodic flight checks were off at construction.
     */
    private BukkitTask flightCheckTask;

    public MiscListener() {
        if(UtilityComponent.PERIODIC_FLIGHT_CHECK.getValue()) {
            // First run after 10 ticks, then every 1200 ticks (60 s at 20 ticks per second); the
            // setting is re-read on each run, so switching it off skips checks without cancelling
            // the timer.
            this.flightCheckTask = new BukkitRunnable() {
                @Override
                public void run() {
                    if (UtilityComponent.PERIODIC_FLIGHT_CHECK.getValue()) {
                        Bukkit.getOnlinePlayers().forEach(player -> {
                            // Each flagged player gets a warning and its own delayed task on every
                            // timer run in which they still qualify.
                            if (player.getAllowFlight() && !player.hasPermission("dorveza.core.fly") && !player.hasPermission("essentials.fly")) {
                                player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "WARNING! " + ChatColor.RED + "Disabling flight in 10 seconds.");
                                new BukkitRunnable() {
                                    @Override
                                    public void run() {
                                        // Runs 200 ticks later and does not re-check permissions
                                        // at that point.
                                        player.setAllowFlight(false);
                                    }
                                }.runTaskLater(DorvezaCorePlugin.getInstance(), 200L); // Ten seconds
                            }
                        });
                    }
                }
            }.runTaskTimer(DorvezaCorePlugin.getInstance(), 10L, 1200L);
        }
    }

    public void cancelTask() {
        // Null when the timer was never started.
        if(flightCheckTask != null) {
            flightCheckTask.cancel();
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent event) {
        MojangUtil.cache(new MojangUtil.PlayerData(event.getPlayer().getUniqueId(), event.getPlayer().getName()));
        String title = UtilityComponent.SPAWN_TITLE.getValue();
        // An empty title turns the join title off; timings are 20 ticks fade-in, 80 stay and 20
        // fade-out.
        if (!title.equals("")) {
            String subtitle = UtilityComponent.SPAWN_SUBTITLE.getValue();
            TitleAPI.sendTitle(event.getPlayer(), 20, 80, 20, title, subtitle);
        }
        String starterKit = UtilityComponent.STARTER_KIT.getValue();
        // Only on a player's first join and only when a starter kit name is set.
        if (!event.getPlayer().hasPlayedBefore() && !starterKit.equals("")) {
            // Deferred one tick; the kit is looked up at run time, unknown names are skipped, and
            // the console runs the kit command with the kit's stored name.
            new BukkitRunnable() {
                @Override
                public void run() {
                    Kits.Kit kit = Kits.byName(starterKit);
                    if (kit == null) {
                        return;
                    }
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "kit " + kit.getName() + " " + event.getPlayer().getName());
                }
            }.runTaskLater(DorvezaCorePlugin.getInstance(), 1L);
        }
    }

    /**
     * Synchronized because chat events can fire off the main thread while move and quit events
     * update the set.
     */
    private Set<UUID> movingPlayers = Collections.synchronizedSet(new HashSet<>());

    @EventHandler(ignoreCancelled = true)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        // Chat is cancelled until the move handler has added the player; quitting removes them, so
        // a rejoining player must qualify again.
        if (!movingPlayers.contains(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Both the block and its Y must change: walking from (0,64,0) to (1,64,0) does not count,
        // stepping to (1,65,0) does.
        if (!event.getFrom().getBlock().equals(event.getTo().getBlock()) && event.getFrom().getBlockY() != event.getTo().getBlockY()) {
            movingPlayers.add(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        movingPlayers.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerEnderpearl(PlayerTeleportEvent event) {
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
            // Pearls that cross worlds skip the distance check.
            if (!event.getFrom().getWorld().equals(event.getTo().getWorld())) {
                return;
            }
            double distance = event.getFrom().distance(event.getTo());
            // The setting is truncated to an int: with 8.7 the threshold is 8, so a 7.9-block
            // throw is cancelled and an 8.2-block throw passes.
            if (distance < UtilityComponent.ENDERPEARL_DISTANCE.getValue().intValue()) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        final Player player = event.getPlayer();
        // Only survival and adventure players have flight reset.
        if (player.getGameMode() != GameMode.SURVIVAL && player.getGameMode() != GameMode.ADVENTURE) {
            return;
        }
        // Runs on a later tick, so flight is set after the world change has been handled.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.hasPermission("dorveza.core.fly") || player.hasPermission("essentials.fly")) {
                    player.setAllowFlight(true);
                } else {
                    player.setAllowFlight(false);
                }
            }
        }.runTask(DorvezaCorePlugin.getInstance());
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityPortalEnter(EntityPortalEvent event) {
        if (event.getTo().getWorld().getEnvironment() == World.Environment.THE_END) {
            // Only portals leading to an end world are checked; players always pass.
            if (!UtilityComponent.ALLOW_ENTITIES_THROUGH_END_PORTALS.getValue() && !(event.getEntity() instanceof Player)) {
                event.setCancelled(true);
            }
        }
    }

}
