/*
 * Saves player stats when players connect and disconnect. The async pre-login step persists a
 * PlayerStats record with the UUID and name. A join then schedules an async UpdateTask that also
 * stamps LastLogin, while kicks and quits schedule one that leaves an existing row's LastLogin
 * alone.
 */
package net.dorveza.DorvezaCore.stats;

import lombok.val;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class StatsListener implements Listener {

    private final DorvezaCorePlugin plugin;

    public StatsListener (DorvezaCorePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this ahead of other pre-login listeners, so the record is saved even if
     * a later listener refuses the login.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onAsyncPlayerPreLogin (AsyncPlayerPreLoginEvent event) {
        val stats = new PlayerStats(event.getUniqueId());
        stats.setName(event.getName());
        stats.persist();
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoin (PlayerJoinEvent event) {
        new UpdateTask(event.getPlayer(), true).runTaskAsynchronously(plugin);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerKick (PlayerKickEvent event) {
        // A kicked player normally fires the quit event as well, so two writes may run; the upsert
        // lets the later one overwrite the earlier.
        new UpdateTask(event.getPlayer(), false).runTaskAsynchronously(plugin);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuit (PlayerQuitEvent event) {
        new UpdateTask(event.getPlayer(), false).runTaskAsynchronously(plugin);
    }
}
