/*
 * Self-rescheduling main-thread loop. At most once per second, and only when no earlier round is
 * still pending, it builds a fresh scoreboard for each online player on async Tasks. A Task walks
 * Displays.get() per display Type, calls that Type class's static init to get a starting Status,
 * passes it through each visible DisplayType's apply, and writes the result to the scoreboard. The
 * shared runnables set tracks pending Tasks. Each Task removes itself after its scoreboard is set,
 * or when it fails, which lets the next round start.
 */
package net.dorveza.DorvezaCore.displays;

import io.netty.util.internal.ConcurrentSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Represents a runnable that reschedules itself each in-game tick and
 * refreshes the players' scoreboards at most once per second.
 *
 */
@Deprecated
public class DisplayRunnable extends BukkitRunnable {

  private final JavaPlugin plugin;

  public DisplayRunnable(JavaPlugin plugin) {
    this.plugin = plugin;
  }

  /**
   * Static, so every DisplayRunnable shares one timestamp. It is set on the first run, so the
   * first refresh comes about one second later.
   */
  private static Long lastExecution;

  private static Set<Task> runnables = new ConcurrentSet<>();

  @Override
  public void run() {
    if (lastExecution == null) {
      lastExecution = System.currentTimeMillis();
    }

    if (!runnables.isEmpty()) {
      // While any Task from the last round is pending, it checks again next tick.
      new DisplayRunnable(plugin).runTaskLater(plugin, 1L);
      return;
    }

    long now = System.currentTimeMillis();
    // Last refresh at 10 000 ms and now 10 400 ms: 400 < 1000, so it waits; at 11 000 ms it
    // refreshes.
    if (now - lastExecution < 1000) {
      new DisplayRunnable(plugin).runTaskLater(plugin, 1L);
      return;
    } else {
      lastExecution = now;
    }

    for (Player player : Bukkit.getOnlinePlayers()) {
      Task task = new Task(Bukkit.getScoreboardManager().getNewScoreboard(), player, plugin);
      task.runTaskAsynchronously(plugin);
      // Tracking the task here is what holds back the next round until this one is applied.
      runnables.add(task);
    }

    new DisplayRunnable(plugin).runTaskLater(plugin, 1L);
  }

  public class Task extends BukkitRunnable {

    private final Scoreboard scoreboard;
    private final Player player;
    private final JavaPlugin plugin;

    Task(Scoreboard scoreboard, Player player, JavaPlugin plugin) {
      this.scoreboard = scoreboard;
      this.player = player;
      this.plugin = plugin;
    }

    Task(Player player, JavaPlugin plugin) {
      this.player = player;
      this.plugin = plugin;
      this.scoreboard = player.getScoreboard();
    }

    @Override
    public void run() {
      try {
        for (Map.Entry<DisplayType.Type, Set<DisplayType>> entry : Displays.get().entrySet()) {
          Class<? extends DisplayType> clazz = entry.getKey().getTypeClass();

          // getDeclaredMethod finds only an init declared on that exact class, not an inherited
          // one; it is static, so it is invoked with a null receiver.
          Method init = clazz.getDeclaredMethod("init");
          DisplayType.Status status = (DisplayType.Status) init.invoke(null);

          for (DisplayType displayType : entry.getValue()) {
            if (!displayType.isVisible(player)) {
              continue;
            }
            // Each visible DisplayType receives the previous Status and returns the next, in the
            // set's iteration order.
            status = displayType.apply(status, player);
          }
          if (status != null) {
            status.applyToScoreboard(scoreboard);
          }
        }

        // The scoreboard is assigned one tick later on the main thread because Task runs
        // asynchronously; only then is the task removed from the pending set.
        new BukkitRunnable() {
          @Override
          public void run() {
            player.setScoreboard(scoreboard);
            runnables.remove(Task.this);
          }
        }.runTaskLater(plugin, 1L);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | RuntimeException e) {
        e.printStackTrace();
        // a failed update must not hold back the next ones
        runnables.remove(Task.this);
      }
    }
  }
}
