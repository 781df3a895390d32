/*
 * Shows a configured title and subtitle to each player who joins, via TitleAPI, unless the
 * configured title is empty.
 */
package net.dorveza.DorvezaCore.utility.listener;

import com.connorlinfoot.titleapi.TitleAPI;

import net.dorveza.DorvezaCore.utility.UtilityComponent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

    @EventHandler(
            ignoreCancelled = true
    )
    public void onPlayerJoin(PlayerJoinEvent event) {
        String title = UtilityComponent.SPAWN_TITLE.getValue();
        // An empty title switches the greeting off, and the subtitle is then never read.
        if (title.equals("")) {
            return;
        }

        String subtitle = UtilityComponent.SPAWN_SUBTITLE.getValue();
        // Timings are ticks: 20 fade in, 80 shown, 20 fade out.
        TitleAPI.sendTitle(event.getPlayer(), 20, 80, 20, title, subtitle);
    }

}
