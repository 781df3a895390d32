/* Stand-in for the network's KitPvP plugin (no registry serves it): the players' KitPvP stats, kept in memory. */
package net.dorveza.kitpvp;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dorveza.kitpvp.stats.PlayerStats;

import org.bukkit.entity.Player;

public class KitPvP {
    private static final KitPvP INSTANCE = new KitPvP();

    private final Map<UUID, PlayerStats> stats = new ConcurrentHashMap<>();

    public static KitPvP getInstance() {
        return INSTANCE;
    }

    /** The player's stats, created when first asked for. */
    public PlayerStats getStats(Player player) {
        return stats.computeIfAbsent(player.getUniqueId(), k -> new PlayerStats());
    }
}
