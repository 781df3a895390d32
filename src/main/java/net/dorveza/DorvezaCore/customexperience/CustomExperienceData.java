/*
 * Keeps a map from material to experience value, read from dorveza_custom_experience for this
 * server instance and for rows with no season or the current season. The constructor loads once on
 * the calling thread, then an async Bukkit timer reloads it every 30 seconds. Each load builds a
 * fresh map and assigns it to the volatile field, so readers see either the old map or the new one
 * whole. stop cancels that timer.
 */
package net.dorveza.DorvezaCore.customexperience;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.scheduler.BukkitTask;

public class CustomExperienceData {

    private static CustomExperienceData instance;

    /**
     * Lazy singleton without locking; the first call runs a blocking database query on the calling
     * thread.
     */
    public static CustomExperienceData getInstance() {
        if (instance == null) {
            instance = new CustomExperienceData();
        }
        return instance;
    }

    private volatile Map<Material, Integer> map = new HashMap<>();

    private final BukkitTask bukkitTask;

    public CustomExperienceData() {
        load();

        // Delay 20 ticks, period 600 ticks: 1 s and 30 s at 20 ticks per second.
        bukkitTask = Bukkit.getScheduler().runTaskTimerAsynchronously(DorvezaCorePlugin.getInstance(), this::load, 20, 20 * 30);
    }

    public void load() {
        Map<Material, Integer> map = new HashMap<>();

        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String sql = "SELECT * FROM dorveza_custom_experience WHERE instance = ? AND (season IS NULL OR season = ?)";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());
                statement.setString(2, CoreSettings.getInstance().getSeason());

                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    Material material;
                    try {
                        // Material names that match no enum constant are skipped instead of
                        // failing the whole load.
                        material = Material.valueOf(resultSet.getString("material"));
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    int expValue = resultSet.getInt("expValue");

                    // If two rows name the same material, the later row read overwrites the
                    // earlier one.
                    map.put(material, expValue);
                }
            }
        } catch (SQLException throwables) {
            // On an SQL failure the swap below is never reached, so the previously loaded map
            // stays in use.
            throw new RuntimeException(throwables);
        }

        this.map = map;
    }

    public Integer getExperience(Material material) {
        // A material with no row gives null, not 0, so callers can tell "no custom value" apart
        // from a value of zero.
        return map.getOrDefault(material, null);
    }

    public void stop() {
        bukkitTask.cancel();
    }
}
