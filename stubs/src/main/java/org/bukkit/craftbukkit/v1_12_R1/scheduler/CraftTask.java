/* Stand-in for CraftBukkit 1.12 (host implementation, no registry serves it): one scheduled task. */
package org.bukkit.craftbukkit.v1_12_R1.scheduler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class CraftTask implements BukkitTask {
    private final CraftScheduler scheduler;
    private final int id;
    private final Plugin owner;
    private final Runnable runnable;
    private final boolean sync;
    /** Ticks between runs; -1 for a task that runs once. */
    final long period;
    /** The tick at which the task runs next. */
    volatile long nextRun;
    volatile boolean cancelled;
    /** An async run is in progress (a repeating async task skips a run rather than overlap itself). */
    final AtomicBoolean running = new AtomicBoolean();

    CraftTask(CraftScheduler scheduler, int id, Plugin owner, Runnable runnable, boolean sync, long nextRun,
              long period) {
        this.scheduler = scheduler;
        this.id = id;
        this.owner = owner;
        this.runnable = runnable;
        this.sync = sync;
        this.nextRun = nextRun;
        this.period = period;
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return owner;
    }

    @Override
    public boolean isSync() {
        return sync;
    }

    @Override
    public void cancel() {
        scheduler.cancelTask(id);
    }

    void run() {
        try {
            runnable.run();
        } catch (Throwable t) {
            owner.getLogger().log(java.util.logging.Level.WARNING,
                    "Task #" + id + " for " + owner.getName() + " generated an exception", t);
        }
    }
}
