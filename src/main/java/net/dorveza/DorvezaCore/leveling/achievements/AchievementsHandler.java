/*
 * Loads achievement definitions from the dorveza_achievements table, groups them by type, and
 * grants them when a CoreAchievementEvent fires. init reads each row into an Achievement, files it
 * in the lookup maps, then registers the listener, so it must run before any event is handled. The
 * handles a player has redeemed are read through a Guava cache. On an event, an async task checks
 * each achievement of the event's type against that cache and the event's matcher, records the
 * redeem, adds XP and coins, then schedules reward commands and the event's reward hook on the
 * main thread.
 */
package net.dorveza.DorvezaCore.leveling.achievements;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.leveling.data.LevelingData;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles achievements
 */
public class AchievementsHandler implements Listener {

    /**
     * Per-player list of redeemed handles for this instance and season; rows with a NULL Instance
     * or NULL Season count too. No size or expiry is set, so an entry lasts until it is
     * invalidated.
     */
    private static LoadingCache<UUID, List<String>> cache = CacheBuilder.newBuilder()
            .build(new CacheLoader<UUID, List<String>>() {
                @Override
                public List<String> load(@Nonnull UUID key) {
                    List<String> achievements = new ArrayList<>();

                    try (Connection connection = CoreSettings.getInstance().getConnection()) {
                        String sql = "SELECT * FROM dorveza_player_achievements WHERE UUID = ? AND (Instance = ? OR Instance IS NULL) AND (Season = ? OR Season IS NULL)";

                        try (PreparedStatement statement = connection.prepareStatement(sql)) {
                            statement.setString(1, key.toString());
                            statement.setString(2, CoreSettings.getInstance().getThisInstance());
                            statement.setString(3, CoreSettings.getInstance().getSeason());

                            ResultSet resultSet = statement.executeQuery();

                            while (resultSet.next()) {
                                achievements.add(resultSet.getString("AchievementHandle"));
                            }
                        }
                    } catch (Exception ex) {
                        // getUnchecked surfaces this as an unchecked exception, which ends the
                        // redeem loop for the current event.
                        throw new RuntimeException(ex);
                    }

                    return achievements;
                }
            });

    @EventHandler
    public void onAchievement(final CoreAchievementEvent event) {
        // Database work runs off the main thread; only console commands and giveReward go back to
        // it.
        new BukkitRunnable() {
            @Override
            public void run() {
                //One redeem at a time, so two events cannot both pass canRedeem
                synchronized (AchievementsHandler.class) {
                    // map is keyed by type, e.g. an event of type "mine" walks every loaded
                    // achievement whose Type column is "mine" and whose instance is this server's
                    // or NULL.
                    for (final Achievement achievement : map.get(event.getType())) {
                        // A handle already in the player's redeemed list is skipped before matcher
                        // is asked, so it is not granted again while that record exists.
                        if (!canRedeem(event.getPlayer().getUniqueId(), achievement.getName())) {
                            continue;
                        }

                        if (event.matcher(achievement)) {
                            // The redeem is stored before any reward is given, so a later event
                            // sees it when the cache reloads.
                            saveRedeem(event.getPlayer().getUniqueId(), achievement.getName(), achievement.isGlobal());

                            JsonObject jsonRewards = achievement.getJsonRewards();

                            // When data is null, XP and coins are skipped, but commands and
                            // giveReward still run.
                            LevelingData.Data data = LevelingData.getData(event.getPlayer().getUniqueId());

                            //Handle XP
                            JsonElement xp = jsonRewards.get("xp");
                            if (xp != null && xp.isJsonPrimitive()) {
                                // A value of 50 adds 50 to the current experience; no bounds are
                                // checked here.
                                int xpReward = xp.getAsInt();
                                if (data != null) {
                                    data.setExperience(data.getExperience() + xpReward);
                                }
                            }

                            //Handle Coins
                            JsonElement coins = jsonRewards.get("coins");
                            if (coins != null && coins.isJsonPrimitive()) {
                                int coinsReward = coins.getAsInt();
                                if (data != null) {
                                    data.setCoins(data.getCoins() + coinsReward);
                                }
                            }

                            //Handle Commands
                            JsonElement commands = jsonRewards.get("commands");
                            if (commands != null && commands.isJsonArray()) {
                                //Console commands run on the main thread
                                Bukkit.getScheduler().runTask(JavaPlugin.getPlugin(DorvezaCorePlugin.class), () -> {
                                    for (JsonElement jsonElement : commands.getAsJsonArray()) {
                                        // Each entry, e.g. "give %player% diamond 1", has %player%
                                        // and %uuid% replaced before the console runs it.
                                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), jsonElement.getAsString().replaceAll("%player%", event.getPlayer().getName()).replaceAll("%uuid%", event.getPlayer().getUniqueId().toString()));
                                    }
                                });
                            }

                            //Fire handlers on main thread
                            new BukkitRunnable() {
                                public void run() {
                                    // Runs one tick later on the main thread, so overrides of
                                    // giveReward can use the Bukkit API.
                                    event.giveReward(achievement);
                                }
                            }.runTaskLater(JavaPlugin.getPlugin(DorvezaCorePlugin.class), 1L);

                        }
                    }
                }
            }
        }.runTaskAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class));
    }


    /**
     * Each call adds every row to both maps again and registers another listener, so it belongs at
     * startup only.
     */
    public static void init() {
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String sql = "SELECT * FROM dorveza_achievements";

            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                JsonParser parser = new JsonParser();
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    String instance = resultSet.getString("Instance");
                    String name = resultSet.getString("Handle");
                    String displayName = resultSet.getString("DisplayName");
                    String type = resultSet.getString("Type");
                    String params = resultSet.getString("Params");
                    String rewards = resultSet.getString("Rewards");
                    String guiJson = resultSet.getString("GUIItem");
                    // getInt returns 0 for SQL NULL, so a missing position reads as 0.
                    Integer guiPosition = resultSet.getInt("GUIPosition");
                    // A NULL Instance marks the achievement as global, which makes saveRedeem
                    // store its redeems with no instance.
                    boolean isGlobal = resultSet.getString("Instance") == null;

                    JsonObject jsonParams;
                    try {
                        // Params or Rewards that are null, malformed or not an object become an
                        // empty object, so a bad Rewards column grants no XP, coins or commands.
                        jsonParams = parser.parse(params).getAsJsonObject();
                    } catch (Exception ex) {
                        jsonParams = new JsonObject();
                    }

                    JsonObject jsonRewards;
                    try {
                        jsonRewards = parser.parse(rewards).getAsJsonObject();
                    } catch (Exception ex) {
                        jsonRewards = new JsonObject();
                    }

                    JsonElement jsonItem;
                    try {
                        // A null or malformed GUIItem leaves jsonItem null for the Achievement
                        // constructor.
                        jsonItem = parser.parse(guiJson);
                    } catch (Exception ex) {
                        jsonItem = null;
                    }

                    init(instance, type, name, displayName, isGlobal, jsonParams, jsonRewards, guiPosition, jsonItem);
                }
            }
        } catch (SQLException sqlError) {
            throw new RuntimeException(sqlError);
        }

        // Registration comes after loading so events are never matched against partly filled maps.
        Bukkit.getPluginManager().registerEvents(new AchievementsHandler(), JavaPlugin.getPlugin(DorvezaCorePlugin.class));
    }

    protected static boolean canRedeem(UUID uuid, String name) {
        // On a cache miss getUnchecked runs the loader, so the first check for a player queries
        // the database.
        return !getCache().getUnchecked(uuid).contains(name);
    }

    private void saveRedeem(UUID uuid, String name, boolean isGlobal) {
        //Invalidate cache -- getUnchecked will populate with most up to date results
        getCache().invalidate(uuid);

        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String sql = "INSERT INTO dorveza_player_achievements (AchievementHandle, UUID, Instance, Season) VALUES (?, ?, ?, ?)";

            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, name);
                statement.setString(2, uuid.toString());
                // Global redeems store NULL for Instance; the cache query accepts NULL instances,
                // so they are found on every instance.
                if (isGlobal) {
                    statement.setNull(3, Types.VARCHAR);
                } else {
                    statement.setString(3, CoreSettings.getInstance().getThisInstance());
                }
                // Season is always stored, tying the redeem to the season this server currently
                // reports.
                statement.setString(4, CoreSettings.getInstance().getSeason());

                statement.executeUpdate();
            }
        } catch (SQLException sqlError) {
            throw new RuntimeException(sqlError);
        }
    }

    /**
     * Both are keyed by type; map holds only achievements for this instance or with no instance,
     * while globalMap holds every row.
     */
    private static Multimap<String, Achievement> map = ArrayListMultimap.create();
    private static Multimap<String, Achievement> globalMap = ArrayListMultimap.create();

    private static void init(String instance, String type, String name, String displayName, boolean isGlobal, JsonObject jsonParams, JsonObject jsonRewards, Integer guiPosition, JsonElement jsonItem) {
        Achievement achievement = new Achievement(instance, type, name, displayName, isGlobal, jsonParams, jsonRewards, guiPosition, jsonItem);

        // Instance names compare ignoring case, so "Lobby" matches a setting of "lobby".
        if (instance == null || instance.equalsIgnoreCase(CoreSettings.getInstance().getThisInstance())) {
            map.put(type, achievement);
        }

        globalMap.put(type, achievement);
    }

    public static LoadingCache<UUID, List<String>> getCache() {
        return cache;
    }

    public static Multimap<String, Achievement> getAll() {
        return map;
    }

    public static Multimap<String, Achievement> getGlobalMap() {
        return globalMap;
    }

}
