/*
 * Runs work off the main server thread through the Bukkit scheduler and passes its result to a
 * callback scheduled back on the main thread. After shutdown is called, both the work and its
 * callback run directly on the calling thread instead of going through the scheduler.
 */
package net.dorveza.DorvezaCore.utility;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class AsyncScheduler {
    private static boolean disabling = false;

    public static void runTask(Plugin plugin, Runnable runnable) {
        // Wraps the runnable as a Callable that returns null and pairs it with a callback that
        // does nothing.
        runTask(plugin, () -> {
            runnable.run();
            return null;
        }, v -> {});
    }

    public static <R> void runTask(Plugin plugin, Callable<R> callable, Consumer<R> then) {
        Runnable runnable = () -> {
            try {
                R call = callable.call();
                // The flag is checked again after the work finishes, so work that started before
                // shutdown still delivers its result inline once shutdown has happened.
                if (disabling) {
                    then.accept(call);
                } else {
                    Bukkit.getScheduler().runTask(plugin, () -> then.accept(call));
                }
            } catch (Exception e) {
                // Exceptions from the callable, and from the callback when it runs inline, are
                // rethrown wrapped in RuntimeException.
                throw new RuntimeException(e);
            }
        };
    
        if (disabling) {
            runnable.run();
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
        }
    }

    public static void shutdown() {
        disabling = true;
    }
}
