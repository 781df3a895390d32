/* Stand-in for the SuperVanish API (no registry serves it): who is vanished, kept in memory; a change fires
 * PlayerVanishStateChangeEvent first and is dropped if a listener cancels it. */
package de.myzelyam.api.vanish;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class VanishAPI {
    private static final Set<UUID> INVISIBLE = ConcurrentHashMap.newKeySet();

    private VanishAPI() {
    }

    public static boolean isInvisible(Player player) {
        return INVISIBLE.contains(player.getUniqueId());
    }

    public static void hidePlayer(Player player) {
        if (!isInvisible(player) && allowed(player, true)) INVISIBLE.add(player.getUniqueId());
    }

    public static void showPlayer(Player player) {
        if (isInvisible(player) && allowed(player, false)) INVISIBLE.remove(player.getUniqueId());
    }

    private static boolean allowed(Player player, boolean vanishing) {
        PlayerVanishStateChangeEvent event = new PlayerVanishStateChangeEvent(player.getUniqueId(), player.getName(), vanishing);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }
}
