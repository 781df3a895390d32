/*
 * Loads per-level reward definitions from the dorveza_levels table into a static map keyed by
 * level number. init reads every row, parses the Rewards column as a JSON object and stores one
 * Level per row. getLevel and getLevels read that map, so before init runs they return null and an
 * empty map.
 */
package net.dorveza.DorvezaCore.leveling.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import net.dorveza.DorvezaCore.CoreSettings;

public class Level {

    private Integer level;
    private JsonObject rewards;

    public Level(Integer level, JsonObject rewards) {
        this.level = level;
        this.rewards = rewards;
    }

    public Integer getLevel() {
        return level;
    }

    public JsonObject getRewards() {
        return rewards;
    }

    /**
     * Shared and static. init adds to it without clearing, so a second run replaces rows with the
     * same level and keeps all others.
     */
    private static Map<Integer, Level> levels = new HashMap<>();

    public static void init() {
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            try (Statement statement = connection.createStatement()) {
                ResultSet resultSet = statement.executeQuery("SELECT * FROM dorveza_levels");
                while (resultSet.next()) {
                    Integer level = resultSet.getInt("Level");
                    String rewards = resultSet.getString("Rewards");
                    JsonObject jsonRewards;
                    try {
                        // Text that is not a JSON object, such as an array or malformed JSON,
                        // gives an empty reward object instead of stopping the load.
                        jsonRewards = new JsonParser().parse(rewards).getAsJsonObject();
                    } catch (Exception e) {
                        jsonRewards = new JsonObject();
                    }

                    levels.put(level, new Level(level, jsonRewards));
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        } catch (Exception ex) {
            // SQL errors reach this catch already wrapped by the inner one and are wrapped a
            // second time.
            throw new RuntimeException(ex);
        }
    }

    public static Level getLevel(Integer level) {
        // A level with no row gives null.
        return levels.getOrDefault(level, null);
    }

    public static Map<Integer, Level> getLevels() {
        return levels;
    }

}
