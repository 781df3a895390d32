/*
 * Refreshes a player's cached referral data as they log in.
 */
package net.dorveza.DorvezaCore.referral;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class ReferralListener implements Listener {

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onAsyncPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        ReferralData.invalidate(event.getUniqueId());
        // Invalidating and then getting forces a fresh database load during pre-login, which
        // Bukkit runs off the main thread, so the data is ready before the player joins.
        ReferralData.get(event.getUniqueId());
    }
    
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        
    }
    
}
