/*
 * Caches each player's leveling record (name, experience, level, coins) loaded from
 * dorveza_players, and caches name-to-UUID lookups read from the Redis hash "uuidCache". Data
 * setters change fields while holding the record's lock and then call persist. persist poisons
 * both profile GUI caches for that player. It then upserts the row asynchronously and publishes
 * "INVALIDATE <uuid>" on PlayerUpdates. setExperience also derives the level from LevelUtil and
 * raises LevelUpEvent a tick later when the level rose.
 */
package net.dorveza.DorvezaCore.leveling.data;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.leveling.event.LevelUpEvent;
import net.dorveza.DorvezaCore.leveling.gui.ProfileGUI;
import net.dorveza.DorvezaCore.leveling.util.LevelUtil;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

public class LevelingData {

    private static final DorvezaCorePlugin plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);

    /**
     * No size limit or expiry: a record stays cached until it is invalidated through getCache().
     */
    private static LoadingCache<UUID, Data> dataCache = CacheBuilder.newBuilder().build(new CacheLoader<UUID, Data>() {
        @Override
        public Data load(@Nonnull UUID key) {
            Data data;
            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM dorveza_players WHERE UUID = ?")) {
                    preparedStatement.setString(1, key.toString());
                    ResultSet resultSet = preparedStatement.executeQuery();
                    if (resultSet.next()) {
                        // Columns are passed in constructor order, experience before level.
                        data = new Data(key, resultSet.getString("PlayerName"), resultSet.getInt("Experience"), resultSet.getInt("Level"), resultSet.getInt("Coins"));
                    } else {
                        // A player with no row gets a Data with a null name and zeros, so their
                        // first persist inserts a new row.
                        data = new Data(key, null, 0, 0, 0);
                    }
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            return data;
        }
    });

    private static LoadingCache<String, UUID> nameCache = CacheBuilder.newBuilder().build(new CacheLoader<String, UUID>() {
        @Override
        public UUID load(@Nonnull String key) throws Exception {
            try (Jedis jedis = plugin.getJedis()) {
                String uuidCache = jedis.hget("uuidCache", key.toLowerCase());
                // Guava does not cache a failed load, so a missing name is looked up in Redis
                // again next time. A name that is found stays cached.
                if (uuidCache == null) throw new RuntimeException("not found");

                return UUID.fromString(uuidCache);
            }
        }
    });

    public static Data getData(UUID uuid) {
        return dataCache.getUnchecked(uuid);
    }

    public static LoadingCache<UUID, Data> getCache() {
        return dataCache;
    }

    public static UUID getUUID(String name) {
        // Lowercasing here makes "Steve" and "steve" share one cache entry.
        return nameCache.getUnchecked(name.toLowerCase());
    }

    public static class Data {
        private final UUID uuid;
        private String playerName;
        private Integer level;
        private Integer experience;
        private Integer coins;

        public Data(UUID uuid, String playerName, Integer experience, Integer level, Integer coins) {
            this.uuid = uuid;
            this.playerName = playerName;
            this.experience = experience;
            this.level = level;
            this.coins = coins;
        }

        public UUID getUuid() {
            return uuid;
        }

        public Integer getLevel() {
            return level;
        }

        public Integer getExperience() {
            return experience;
        }

        /**
         * This lock is the same one persist's task takes, so a write cannot run while these fields
         * are being changed.
         */
        public synchronized void setExperience(Integer experience) {
            this.experience = experience;

            Integer oldlevel = level;
            // The level is derived from total experience each time, not stepped up one level at a
            // time.
            this.level = LevelUtil.getLevel(this.experience);

            persist();

            // A jump from level 4 to 6 fires one event with 4 and 6. A drop in level fires
            // nothing.
            if (this.level > oldlevel) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // runTaskLater runs this on the main thread even when setExperience was
                        // called asynchronously. level is read when the task runs, while oldlevel
                        // was captured earlier.
                        Bukkit.getServer().getPluginManager().callEvent(new LevelUpEvent(uuid, playerName, oldlevel, level));
                    }
                }.runTaskLater(plugin, 1L);
            }
        }

        public String getPlayerName() {
            return playerName;
        }

        public synchronized void setPlayerName(String playerName) {
            this.playerName = playerName;

            persist();
        }

        public void persist() {
            // Both GUI caches are poisoned for this player before the write is queued.
            GUI gui = GUI.getGUI("Profile");
            if (gui != null) {
                gui.poison(uuid);
            }
            ProfileGUI.poison(uuid);

            new BukkitRunnable() {
                @Override
                public void run() {
                    // one persist of this player's data at a time, each writing the values as they are then
                    synchronized (Data.this) {
                    try (Connection connection = CoreSettings.getInstance().getConnection()) {
                        // The upsert rewrites all five columns, so each write stores the values
                        // held when its task runs, not those held when persist was called.
                        String sql = "INSERT INTO dorveza_players (UUID, PlayerName, Experience, Level, Coins) VALUES (?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE PlayerName = VALUES(PlayerName), Experience = VALUES(Experience), Level = VALUES(Level), Coins = VALUES(Coins)";
                        try (PreparedStatement statement = connection.prepareStatement(sql)) {
                            statement.setString(1, uuid.toString());
                            statement.setString(2, playerName);
                            statement.setInt(3, experience);
                            statement.setInt(4, level);
                            statement.setInt(5, coins);

                            statement.executeUpdate();
                        }
                    } catch (SQLException ex) {
                        throw new RuntimeException(ex);
                    }

                    // send updates
                    try (Jedis jedis = plugin.getJedis()) {
                        // The message is published only after the row is written, so subscribers
                        // that reload on it read the stored values.
                        jedis.publish("PlayerUpdates", "INVALIDATE " + uuid.toString());
                    }
                    }
                }
            }.runTaskAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class));
        }

        @Override
        public int hashCode() {
            // The hash depends on the UUID alone, not on mutable fields.
            return uuid.hashCode();
        }

        public Integer getCoins() {
            return coins;
        }

        public synchronized void setCoins(Integer coins) {
            // Coins are stored as given and do not affect level or experience.
            this.coins = coins;

            persist();
        }
    }

}
