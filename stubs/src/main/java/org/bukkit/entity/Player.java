/* Stand-in for the Bukkit/Spigot 1.12 API (no registry serves it): only the members DorvezaCore calls, plus
 * the getters the console needs to show what the plugin set. */
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.map.MapView;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    void setDisplayName(String name);

    String getPlayerListName();

    void setPlayerListName(String name);

    InetSocketAddress getAddress();

    boolean performCommand(String command);

    void setCompassTarget(Location location);

    Location getCompassTarget();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();

    void sendMap(MapView map);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    void hidePlayer(Player player);

    void showPlayer(Player player);

    boolean canSee(Player player);

    int getStatistic(Statistic statistic);

    void setStatistic(Statistic statistic, int newValue);

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
