/*
 * Chooses a metadata cleaner for the running server build on enable and runs it on a repeating
 * main-thread task, which disable cancels.
 */
package net.dorveza.DorvezaCore.memory;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.memory.nms.Cleaner1_12;
import net.dorveza.DorvezaCore.memory.nms.Cleaner1_13;
import net.dorveza.DorvezaCore.memory.nms.Cleaner1_14;
import net.dorveza.DorvezaCore.memory.nms.Cleaner1_8;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class MemoryComponent extends Component {

    private Cleaner cleaner;
    private BukkitTask cleanerTask;

    public MemoryComponent(DorvezaCorePlugin plugin) {
        super("memory", plugin, true);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // The implementation package name carries the build tag; with no substring match the
        // cleaner stays null and nothing is scheduled.
        String pkg = Bukkit.getServer().getClass().getPackage().getName();

        if (pkg.contains("1_8")) {
            this.cleaner = new Cleaner1_8();
        } else if (pkg.contains("1_12")) {
            this.cleaner = new Cleaner1_12();
        } else if (pkg.contains("1_13")) {
            this.cleaner = new Cleaner1_13();
        } else if (pkg.contains("1_14")) {
            this.cleaner = new Cleaner1_14();
        }


        if (this.cleaner != null) {
            // Both delay and period are 6000 ticks, five minutes at the nominal 20 ticks per
            // second.
            this.cleanerTask = Bukkit.getScheduler().runTaskTimer(getPlugin(),
                    () -> cleaner.runCleanup(), 6000L, 6000L);
        }
    }

    @Override
    public void onDisable() {
        super.onDisable();

        if (this.cleanerTask != null) {
            this.cleanerTask.cancel();
        }
    }
}
