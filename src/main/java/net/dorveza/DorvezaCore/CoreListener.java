package net.dorveza.DorvezaCore;

import java.util.concurrent.atomic.AtomicInteger;

import net.dorveza.api.data.CoreSettings;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;

import redis.clients.jedis.Jedis;

/**
 * Handles the config.yml switches always-sunny and disable-welcome-messages, and counts the players online.
 */
public class CoreListener implements Listener {

    private static final AtomicInteger playerCount = new AtomicInteger();

    private final DorvezaCorePlugin plugin;

    public CoreListener(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onWeatherChange(WeatherChangeEvent event) {
        if (event.toWeatherState() && plugin.getConfig().getBoolean("always-sunny"))
            event.setCancelled(true);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        playerCount.incrementAndGet();
        if (plugin.getConfig().getBoolean("disable-welcome-messages"))
            event.setJoinMessage(null);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        playerCount.decrementAndGet();
        if (plugin.getConfig().getBoolean("disable-welcome-messages"))
            event.setQuitMessage(null);
    }

    /**
     * Writes the count of players online to the Redis hash playerCounts under this instance; 0 once the plugin
     * is disabled (it is disabled before the players are kicked).
     */
    public static void savePlayerCount() {
        try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
            jedis.hset("playerCounts", CoreSettings.getInstance().getThisInstance(),
                    (DorvezaCorePlugin.getInstance().isEnabled() ? playerCount.get() : 0) + "");
        }
    }
}
