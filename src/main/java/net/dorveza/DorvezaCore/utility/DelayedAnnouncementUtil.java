/*
 * Counts down to an end time given in epoch milliseconds, broadcasting a message to every online
 * player as each configured number of remaining seconds is reached, then runs a callback once the
 * end has passed. start schedules run every 20 ticks after a first 20-tick delay, and announced
 * records which thresholds have already fired so that each fires once.
 */
package net.dorveza.DorvezaCore.utility;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class DelayedAnnouncementUtil extends BukkitRunnable {
    private final Long end;
    private final Runnable runnable;
    private final Plugin plugin;
    private final BaseComponent[] message;
    private List<Integer> announced = new ArrayList<>();
    private int[] seconds;

    public DelayedAnnouncementUtil(Plugin plugin, Long end, int[] seconds, Runnable runnable, BaseComponent[] message) {
        this.plugin = plugin;
        this.end = end;
        this.seconds = seconds;
        this.runnable = runnable;
        this.message = message;
    }

    public void start() {
        runTaskTimer(plugin, 20L, 20L);
    }

    @Override
    public void run() {
        // Once past the end, the timer cancels itself before running the callback, so later runs
        // do not call it again.
        if (System.currentTimeMillis() > end) {
            cancel();
            runnable.run();
        } else {
            // Whole seconds remaining, truncated: 45900 ms left gives 45.
            int diff = Long.valueOf((end - System.currentTimeMillis()) / 1000L).intValue();

            // Thresholds are checked in array order and the method returns after the first one
            // fires, so at most one announcement goes out per run. With {60, 30, 10} and 45
            // seconds left, 60 fires and 30 waits until 30 or fewer remain; if several thresholds
            // are due at once, the rest follow one per second.
            for (int i : seconds) {
                if (diff <= i && !announced.contains(i)) {
                    List<BaseComponent> messages = new ArrayList<>();

                    for (BaseComponent component : message) {
                        // Duplicates each part so the template keeps its %time% token for later
                        // thresholds; only TextComponent parts get the token replaced, with the
                        // threshold formatted by CoreUtil.niceFormat rather than the actual time
                        // left.
                        BaseComponent dup = component.duplicate();
                        if (dup instanceof TextComponent) {
                            String newText = ((TextComponent) dup).getText().replaceAll("%time%", CoreUtil.niceFormat(i));
                            ((TextComponent) dup).setText(newText);
                        }

                        messages.add(dup);
                    }

                    for (Player player : Bukkit.getOnlinePlayers()) {
                        player.spigot().sendMessage(messages.toArray(new BaseComponent[0]));
                    }

                    announced.add(i);

                    return;
                }
            }
        }
    }
}
