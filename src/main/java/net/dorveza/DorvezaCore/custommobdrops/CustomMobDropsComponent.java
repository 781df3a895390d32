/*
 * On enable, registers the drop listener and starts an async timer that runs MobDrops to refresh
 * the shared drop table; on disable, that timer is cancelled.
 */
package net.dorveza.DorvezaCore.custommobdrops;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.scheduler.BukkitTask;

public class CustomMobDropsComponent extends Component {

    private BukkitTask bukkitTask;

    public CustomMobDropsComponent(DorvezaCorePlugin plugin) {
        super("custommobdrops", plugin, false);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // Listeners
        getPlugin().getServer().getPluginManager().registerEvents(new CustomMobDropsListener(this), getPlugin());

        // First run after 20 ticks, then every 300 ticks (15 s). Until the first run completes,
        // MobDrops.get returns empty collections, so mobs keep their vanilla drops.
        bukkitTask = getPlugin().getServer().getScheduler().runTaskTimerAsynchronously(getPlugin(), new MobDrops(getPlugin()), 20, 15 * 20);
    }

    @Override
    public void onDisable() {
        super.onDisable();
        bukkitTask.cancel();
    }
}
