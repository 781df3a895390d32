/*
 * Keeps an in-memory set of redeemable rewards for this server instance, read from the
 * dorveza_redeemable table, and hands them out to online players. load builds a new set, swaps it
 * into the static list, then for every online player and every reward asks RedeemableData whether
 * the player qualifies and queues the redemption onto the main thread. The first load call also
 * starts an asynchronous timer that calls load again each minute, and stop cancels that timer.
 * RedeemableData uses get to resolve reward names back to rewards.
 */
package net.dorveza.DorvezaCore.redeemables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.api.data.CoreSettings;
import net.dorveza.api.data.Database;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Redeemable {

    private static List<Redeemable> redeemables = new ArrayList<>();

    private static BukkitTask task;

    public static Optional<Redeemable> get(String redeemable) {
        // Matching ignores case, so "Daily" and "daily" find the same reward. The Optional is
        // empty when no loaded reward has that name.
        return redeemables.stream().filter(e -> e.getName().equalsIgnoreCase(redeemable)).findAny();
    }

    private final String name;

    private final String permission;

    /**
     * Cooldown in milliseconds, measured against differences of System.currentTimeMillis in
     * RedeemableData.canRedeem.
     */
    private final long period;

    private final List<String> commands;

    public Redeemable(String name, String permission, long period, List<String> commands) {
        this.name = name;
        this.permission = permission;
        this.period = period;
        this.commands = commands;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public long getPeriod() {
        return period;
    }

    public List<String> getCommands() {
        return commands;
    }

    public static void load() {
        // Reload from the database every minute
        if (task == null) {
            // 20 * 60 is 1200 ticks, one minute at 20 ticks per second. The null check keeps the
            // later timer-driven calls from stacking extra timers.
            task = Bukkit.getScheduler().runTaskTimerAsynchronously(DorvezaCorePlugin.getInstance(), Redeemable::load, 20 * 60, 20 * 60);
        }

        List<Redeemable> redeemables = new ArrayList<>();
        try (Connection connection = Database.getInstance().getConnection()) {
            String sql = "SELECT * FROM dorveza_redeemable WHERE instance = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());

                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    String name = resultSet.getString("name");
                    String permission = resultSet.getString("permission");
                    String commandsText = resultSet.getString("commands");
                    long period = resultSet.getLong("period");

                    // The commands column holds every command as one text value, with one command
                    // per line.
                    List<String> commands = Arrays.stream(commandsText.split("\n"))
                            .collect(Collectors.toList());

                    redeemables.add(new Redeemable(name, permission, period, commands));
                }

            }
        } catch(SQLException ex) {
            throw new RuntimeException(ex);
        }

        // The whole list is replaced at once, so a row deleted from the table is gone after the
        // next reload.
        Redeemable.redeemables = redeemables;
        Bukkit.getOnlinePlayers().forEach(p -> redeemables.forEach(r -> {
            RedeemableData data = RedeemableData.get(p.getUniqueId());
            if (data.canRedeem(r.getName())) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Runs through runTask so the reward's commands are dispatched on the main
                        // server thread rather than the async reload thread.
                        data.redeem(r.getName());
                    }
                }.runTask(DorvezaCorePlugin.getInstance());
            }
        }));
    }

    public static void stop() {
        if (task != null) {
            task.cancel();
        }
    }

}
