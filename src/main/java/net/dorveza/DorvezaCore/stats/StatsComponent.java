/*
 * Ties player-stat saving to the component lifecycle. Enabling registers the listener that saves
 * stats on login and logout, and disabling saves each online player's stats one last time.
 */
package net.dorveza.DorvezaCore.stats;

import lombok.val;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;

public class StatsComponent extends Component {
    private final DorvezaCorePlugin plugin;

    public StatsComponent (DorvezaCorePlugin plugin) {
        super("stats", plugin);
        this.plugin = plugin;
    }

    @Override
    public void onEnable () {
        super.onEnable();

        plugin.registerListeners(new StatsListener(DorvezaCorePlugin.getInstance()));
    }

    @Override
    public void onDisable () {
        super.onDisable();

        for (val player : Bukkit.getOnlinePlayers())
        {
            // Calls run directly on the disabling thread instead of scheduling it, so each write
            // completes before disable returns.
            new UpdateTask(player, false).run();
        }
    }
}
