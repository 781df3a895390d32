/*
 * Resolves players between UUID and name, looking first in Redis and then in the dorveza_players
 * SQL table, and keeps results in two unbounded Guava caches, one keyed by UUID and one by
 * lower-case name. Lookups by name also fill the UUID cache, and cache lets callers add a known
 * pair to both. Separate helpers query the Mojang session server for a profile and read a player's
 * proxy and last IP straight from Redis without caching.
 */
package net.dorveza.DorvezaCore.utility;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.annotation.Nonnull;

import lombok.Getter;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import redis.clients.jedis.Jedis;

public class MojangUtil {
    /**
     * Loader for UUID lookups: it reads the name field of the player:<uuid> Redis hash, ignoring
     * any Redis error, and goes to SQL only when that gave no name. Returning null makes Guava
     * throw from getUnchecked, so misses are not stored and are retried on the next call.
     */
    private static LoadingCache<UUID, PlayerData> uuidCache = CacheBuilder.newBuilder().build(new CacheLoader<UUID, PlayerData>() {
        @Override
        public PlayerData load(@Nonnull UUID uuid) {
            String name = null;

            try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
                name = jedis.hget("player:" + uuid.toString(), "name");
            } catch (Exception ignored) {}

            if (name == null) {
                try (Connection connection = CoreSettings.getInstance().getConnection()) {
                    String sql = "SELECT * FROM dorveza_players WHERE UUID = ?";

                    try (PreparedStatement statement = connection.prepareStatement(sql)) {
                        statement.setString(1, uuid.toString());

                        ResultSet resultSet = statement.executeQuery();

                        if (resultSet.next()) {
                            name = resultSet.getString("PlayerName");
                        }
                    }
                } catch (SQLException e) {
                    // SQL failures reach getUnchecked as an unchecked exception, which get turns
                    // into null.
                    throw new RuntimeException(e);
                }
            }

            if (name == null) return null;

            return new PlayerData(uuid, name);
        }
    });

    /**
     * Loader for name lookups: the uuidCache Redis hash maps a lower-case name to a UUID string,
     * and the player hash then supplies the name as stored. A missing mapping makes
     * UUID.fromString fail, leaving uuid null so that SQL is tried.
     */
    private static LoadingCache<String, PlayerData> nameCache = CacheBuilder.newBuilder().build(new CacheLoader<String, PlayerData>() {
        @Override
        public PlayerData load(@Nonnull String name) {
            UUID uuid = null;

            try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
                uuid = UUID.fromString(jedis.hget("uuidCache", name.toLowerCase()));
                name = jedis.hget("player:" + uuid, "name");
            } catch (Exception ignored) {}

            if (uuid == null) {
                try (Connection connection = CoreSettings.getInstance().getConnection()) {
                    String sql = "SELECT * FROM dorveza_players WHERE PlayerName = ?";

                    try (PreparedStatement statement = connection.prepareStatement(sql)) {
                        // The name bound here is the cache key, which get has already lower-cased.
                        statement.setString(1, name);

                        ResultSet resultSet = statement.executeQuery();

                        if (resultSet.next()) {
                            try {
                                uuid = UUID.fromString(resultSet.getString("UUID"));
                                name = resultSet.getString("PlayerName");
                            } catch (Exception ignored) {}
                        }
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }

            if (uuid == null) return null;

            return new PlayerData(uuid, name);
        }
    });

    /**
     * Returns null for any failed lookup and for results lacking a UUID or name; a complete result
     * is also put in the UUID cache, so a later get by UUID needs no query.
     */
    public static PlayerData get(String name) {
        PlayerData pd;

        try {
            // Lower-casing makes name lookups case-insensitive: Steve and steve share one cache
            // entry.
            pd = nameCache.getUnchecked(name.toLowerCase());
        } catch (Exception e) {
            return null;
        }

        if (pd != null && pd.getUuid() != null && pd.getName() != null) {
            uuidCache.put(pd.uuid, pd);

            return pd;
        }

        return null;
    }

    public static PlayerData get(UUID uuid) {
        PlayerData pd;

        try {
            pd = uuidCache.getUnchecked(uuid);
        } catch (Exception e) {
            return null;
        }

        if (pd != null && pd.getUuid() != null && pd.getName() != null) return pd;

        return null;
    }

    public static void cache(PlayerData data) {
        if (data != null && data.getUuid() != null && data.getName() != null) {
            uuidCache.put(data.getUuid(), data);
            // name lookups use lower-case keys
            nameCache.put(data.getName().toLowerCase(), data);
        }
    }

    /**
     * The argument is the undashed UUID built by getFromApi(UUID). The profile id comes back as 32
     * hex characters, and the regex regroups them 8-4-4-4-12, so 0123456789abcdef0123456789abcdef
     * becomes 01234567-89ab-cdef-0123-456789abcdef.
     */
    private static PlayerData getFromApi(String name) {
        try {
            URL url = new URL("https://sessionserver.mojang.com/session/minecraft/profile/" + name);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder content = new StringBuilder();
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }

            in.close();
            con.disconnect();

            JsonObject profile = new JsonParser().parse(content.toString()).getAsJsonObject();

            UUID uuid = null;

            try {
                uuid = UUID.fromString(profile.get("id").getAsString()
                        .replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
                // If id or name is missing or malformed, the pair keeps whatever was set so far:
                // uuid may stay null and name may remain the argument passed in.
                name = profile.get("name").getAsString();
            } catch (Exception ignored) {}

            return new PlayerData(uuid, name);
        } catch (Exception e) {
            // Any network or parse failure gives null, and nothing from this method is put in
            // either cache.
            return null;
        }
    }

    public static PlayerData getFromApi(UUID uuid) {
        // Strips the dashes because the profile URL takes the UUID in undashed form.
        return getFromApi(uuid.toString().replace("-", ""));
    }

    @Deprecated
    public static String getProxy(UUID uuid) {
        try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
            // Scans every onlinePlayers:* key and takes any one whose name ends with the UUID,
            // then reads its proxy field.
            String key = JedisUtil.scan(jedis, "onlinePlayers:*").filter(e -> e.endsWith(uuid.toString())).findAny().orElse(null);
            if (key == null) return null;

            return jedis.hget(key, "proxy");
        }
    }

    /**
     * Reads the ip field of the player hash directly, giving null when the field is absent.
     */
    public static String getLastIp(UUID uuid) {
        try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
            return jedis.hget("player:" + uuid.toString(), "ip");
        }
    }

    @Getter
    public static class PlayerData {
        private final UUID uuid;
        private final String name;

        public PlayerData(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }
}
