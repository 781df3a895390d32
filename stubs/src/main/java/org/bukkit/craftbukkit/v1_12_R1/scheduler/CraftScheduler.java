/* Stand-in for CraftBukkit 1.12 (host implementation, no registry serves it): the scheduler. A main thread runs
 * 20 ticks a second: sync tasks that are due, and jobs handed to it with callSync (console lines). Async tasks
 * run on a pool of daemon threads; one without delay starts at once. */
package org.bukkit.craftbukkit.v1_12_R1.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private static final long TICK_NANOS = 50_000_000L;

    private final Map<Integer, CraftTask> tasks = new ConcurrentHashMap<>();
    private final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool;
    private final Thread mainThread;
    private final Runnable onTick;
    private volatile long currentTick;
    private volatile boolean running = true;

    /** onTick runs on the main thread at the start of every tick (the server ticks its worlds). */
    public CraftScheduler(Runnable onTick) {
        this.onTick = onTick;
        AtomicInteger workers = new AtomicInteger();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "Craft Scheduler Thread - " + workers.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.setDaemon(true);
        mainThread.start();
    }

    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs the job on the main thread (at once if called there) and waits for it; its exceptions are rethrown. */
    public void callSync(Runnable job) {
        if (isMainThread()) {
            job.run();
            return;
        }
        if (!running) throw new IllegalStateException("The server is stopped");
        FutureTask<Void> future = new FutureTask<>(job, null);
        jobs.add(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }

    /** Runs the job on the pool (for async events of the console lines) and waits for it. */
    public void callAsync(Runnable job) {
        try {
            pool.submit(job).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            currentTick++;
            try {
                onTick.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            List<CraftTask> due = new ArrayList<>();
            for (CraftTask task : tasks.values()) if (!task.cancelled && task.nextRun <= currentTick) due.add(task);
            due.sort((a, b) -> Integer.compare(a.getTaskId(), b.getTaskId()));
            for (CraftTask task : due) {
                if (task.cancelled) continue;
                if (task.period < 0) tasks.remove(task.getTaskId());
                else task.nextRun = currentTick + task.period;
                if (task.isSync()) task.run();
                else startAsync(task);
            }
            next += TICK_NANOS;
            long wait;
            while (running && (wait = next - System.nanoTime()) > 0) {
                Runnable job;
                try {
                    job = jobs.poll(wait, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (job != null) job.run();
            }
            if (System.nanoTime() - next > 20 * TICK_NANOS) next = System.nanoTime();
        }
        Runnable job;
        while ((job = jobs.poll()) != null) ((FutureTask<?>) job).cancel(false);
    }

    private void startAsync(CraftTask task) {
        if (!task.running.compareAndSet(false, true)) return;
        try {
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    task.running.set(false);
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException e) {
            task.running.set(false);
        }
    }

    private CraftTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        long start = currentTick + Math.max(1, delay);
        CraftTask task = new CraftTask(this, ids.incrementAndGet(), plugin, runnable, sync, start, period);
        if (!running) return task;
        // CraftBukkit hands even an undelayed async task to its executor only at the heartbeat of
        // the next tick; here it starts on the pool before schedule returns.
        if (!sync && delay <= 0) {
            // an async task without delay starts now; a repeating one then comes back every period
            task.nextRun = period < 0 ? Long.MAX_VALUE : currentTick + period;
            if (period > 0) tasks.put(task.getTaskId(), task);
            startAsync(task);
        } else {
            tasks.put(task.getTaskId(), task);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Math.max turns a period of -1 or less into 1, so the task repeats every tick;
        // CraftBukkit keeps -1, maps lower values to -1 and runs such a task once. A period of 0
        // becomes 1 in both.
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // The period is handled as in runTaskTimer, so a period of -1 makes the task repeat every
        // tick instead of running once as in CraftBukkit.
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public void cancelTask(int taskId) {
        CraftTask task = tasks.remove(taskId);
        if (task != null) task.cancelled = true;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (CraftTask task : new ArrayList<>(tasks.values())) if (task.getOwner() == plugin) cancelTask(task.getTaskId());
    }

    /** Stops the main thread and the pool (waiting a little for running async tasks). */
    public void shutdown() {
        running = false;
        for (CraftTask task : tasks.values()) task.cancelled = true;
        tasks.clear();
        if (!isMainThread()) {
            try {
                mainThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        pool.shutdownNow();
        try {
            pool.awaitTermination(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
