/*
 * Loads a player's leveling data before their login completes and records their current name. The
 * entry is evicted from the cache when the player leaves.
 */
package net.dorveza.DorvezaCore.leveling.listener;

import net.dorveza.DorvezaCore.DorvezaPlugin;
import net.dorveza.DorvezaCore.leveling.data.LevelingData;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class DataListener implements Listener {
    private final DorvezaPlugin plugin;

    public DataListener(DorvezaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onAsyncPlayerPreJoin(AsyncPlayerPreLoginEvent event) {
        LevelingData.Data data = LevelingData.getData(event.getUniqueId());
        data.setPlayerName(event.getName());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        LevelingData.getCache().invalidate(event.getPlayer().getUniqueId());
    }
}
