package net.dorveza.DorvezaCore.utility;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles warmup and cooldown teleports, the spawn point, and a short fall-damage grace after any
 * teleport.
 */
public class TeleportUtil implements Listener {
    // Maintains a record of when teleport was last used
    private static Map<UUID, Long> lastTeleport = new HashMap<>();
    // Maintains a map of teleports in progress
    private static Map<UUID, Teleport> teleport = new HashMap<>();
    // Spawn Location
    private static Location spawn;
    // Players who have just teleported and ignore fall damage
    private static LoadingCache<UUID, Boolean> teleportInvulnerability = CacheBuilder
            .newBuilder().expireAfterWrite(4, TimeUnit.SECONDS).build(new CacheLoader<UUID,
                    Boolean>() {
                @Override
                public Boolean load(@Nonnull UUID key) {
                    return false;
                }
            });

    public static void teleport(Player player, Location location) {
        teleport(player, location, false);
    }

    public static void teleport(Player player, Location location, boolean silent) {
        if (silent) {
            // Silent teleports skip the cooldown, the warmup and the message. They also do not
            // record a time, so they never start a cooldown.
            now(player, location, true);
            return;
        }

        // Check whether the player is able to bypass the cooldown
        if (!player.hasPermission("dorveza.core.teleport.bypass-cooldown")) {
            // The elapsed time is in whole seconds, and a player with no record counts from 0.
            // With a 10 s cooldown and a last teleport 3.5 s ago, diff is 3 and the message shows
            // 7 seconds left.
            long diff = ((System.currentTimeMillis() - lastTeleport.getOrDefault(player
                    .getUniqueId(), 0L)) / 1000);
            if (diff < UtilityComponent.TELEPORT_COOLDOWN.getValue()) {
                player.sendMessage(String.format(UtilityComponent.tl("teleport.cooldown")
                        , CoreUtil.niceFormat(UtilityComponent.TELEPORT_COOLDOWN.getValue()
                                - Long.valueOf(diff).intValue())));
                return;
            }
        }

        // Check whether teleport warmup can be bypassed. This is only available to users who have
        // the required permission
        if (player.hasPermission("dorveza.core.teleport.bypass-warmup")) {
            now(player, location, false);
            return;
        }

        // Check whether the player is currently in a teleport. If so, send a message
        if (teleport.containsKey(player.getUniqueId()) && !teleport.get(player.getUniqueId())
                .isCancelled()) {
            player.sendMessage(UtilityComponent.tl("teleport.already-in-progress"));
            return;
        }

        Integer tpWarmup = UtilityComponent.TELEPORT_WARMUP.getValue();

        // Send message to player telling them teleport is about to begin
        player.sendMessage(String.format(UtilityComponent.tl("teleport.warmup")
                , CoreUtil.niceFormat(tpWarmup)));

        // Add teleport to queue
        Teleport task = new Teleport(player.getUniqueId(), location);
        // The task checks elapsed time every 5 ticks after a 5-tick delay, so the teleport lands
        // up to 5 ticks after the warmup ends.
        task.runTaskTimer(JavaPlugin.getPlugin(DorvezaCorePlugin.class), 5, 5);
        teleport.put(player.getUniqueId(), task);
    }

    public static void now(Player player, Location location) {
        now(player, location, false);
    }

    public static void now(Player player, Location location, boolean silent) {
        player.teleport(location);
        if (!silent) {
            player.sendMessage(UtilityComponent.tl("teleport.teleporting"));
            // Only non-silent teleports start the cooldown, including those that bypass the
            // warmup.
            lastTeleport.put(player.getUniqueId(), System.currentTimeMillis());
        }
    }

    public static Location getSpawn() {
        return spawn;
    }

    public static void setSpawn(Location spawn) {
        TeleportUtil.spawn = spawn;
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerJoin(final PlayerJoinEvent event) {
        // Send new players, or everyone if configured, to spawn one tick after joining
        if (!event.getPlayer().hasPlayedBefore() || UtilityComponent.SPAWN_ON_JOIN.getValue()) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    now(event.getPlayer(), spawn, true);
                }
            }.runTaskLater(DorvezaCorePlugin.getInstance(), 1L);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        event.setRespawnLocation(spawn);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only crossing into another block counts, so turning the head or small steps inside a
        // block do not cancel.
        if (event.getFrom().getBlock().equals(event.getTo().getBlock())) {
            return;
        }
        Player player = event.getPlayer();

        // If player is not in a teleport, won't affect them
        if (!teleport.containsKey(player.getUniqueId())) {
            return;
        }
        Teleport tp = teleport.get(player.getUniqueId());
        // Teleport may have been cancelled or completed elsewhere
        if (tp.isCancelled()) {
            teleport.remove(player.getUniqueId());
            return;
        }
        // Moving before the warmup has elapsed cancels the teleport
        if (System.currentTimeMillis() - tp.getRequestTimestamp() < UtilityComponent
                .TELEPORT_WARMUP.getValue() * 1000L) {
            tp.cancel();
            player.sendMessage(UtilityComponent.tl("teleport.cancelled"));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Ignore teleport-invoked fall damage
        teleportInvulnerability.put(event.getPlayer().getUniqueId(), true);

        // Only plugin and command teleports reset the fall distance
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN || event.getCause() ==
                PlayerTeleportEvent.TeleportCause.COMMAND) {
            event.getPlayer().setFallDistance(0f);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        // If fall damage occurred too early after a teleport, cancel damage event
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL && teleportInvulnerability
                .getUnchecked(event.getEntity().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
    }

    public static class Teleport extends BukkitRunnable {
        private Long requestTimestamp;
        private Location destination;
        private UUID uuid;
        private boolean cancelled;

        public Teleport(UUID uuid, Location destination) {
            this.cancelled = false;
            this.requestTimestamp = System.currentTimeMillis();
            this.uuid = uuid;
            this.destination = destination;
        }

        public void run() {
            if (cancelled) {
                cancel();
                return;
            }

            Player player = Bukkit.getPlayer(uuid);
            // If the player has gone offline, the task ends. Its cancelled entry stays in the map
            // until the next request replaces it.
            if (player == null || !player.isOnline()) {
                cancel();
                return;
            }

            // The warmup is read on every run, so a changed setting applies to pending teleports.
            if (System.currentTimeMillis() - requestTimestamp < (1000L *
                    UtilityComponent.TELEPORT_WARMUP.getValue())) {
                return; // still waiting for warmup to lapse
            }

            // We're good to teleport
            TeleportUtil.now(player, destination, false);
            cancel();
        }

        public Long getRequestTimestamp() {
            return requestTimestamp;
        }

        public Location getDestination() {
            return destination;
        }

        public UUID getUuid() {
            return uuid;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            super.cancel();
        }
    }
}
