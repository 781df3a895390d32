/*
 * Keeps the kit registry in a concurrent map keyed by lower-cased kit name and persists it to the
 * dorveza_kits SQL table, scoped to this server instance. load must run before the other methods:
 * it clears the map, imports legacy JSON files once, reads the database, pulls per-player
 * last-usage times from Redis hashes, and subscribes to the KitUsages channel. Any change to the
 * registry or a kit's settings calls save, which upserts every kit on an async task. Usage times
 * go out as pub/sub messages, and each subscribed server writes them into its map and the Redis
 * hash.
 */
package net.dorveza.DorvezaCore.utility.data.kit;

import com.google.common.io.Files;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;
import net.dorveza.DorvezaCore.utility.CoreUtil;
import net.dorveza.DorvezaCore.utility.JedisUtil;

import org.bukkit.inventory.ItemStack;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class Kits {
    /**
     * Also used as the lock that serialises the async database writes in save and removeKit.
     */
    private static Map<String, Kit> map = new ConcurrentHashMap<>();

    public static Kit byName(String name) {
        // Case-insensitive lookup that returns null when no kit has that name.
        return map.getOrDefault(name.toLowerCase(), null);
    }

    public static Map<String, Kit> getAllKits() {
        // A copy of the map, so callers can iterate or change it without touching the registry;
        // the Kit objects themselves are shared.
        return new ConcurrentHashMap<>(map);
    }

    public static void addKit(Kit k) {
        map.put(k.getName().toLowerCase(), k);
        save();
    }

    public static void removeKit(Kit k) {
        // The kit leaves the map first, so the following save upserts only the remaining kits and
        // the delete below removes its row.
        map.remove(k.getName().toLowerCase());
        save();
        AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
            // Taken on the map so this delete cannot interleave with a batch write from save.
            synchronized (map) {
                try (Connection connection = CoreSettings.getInstance().getConnection();
                     PreparedStatement statement = connection.prepareStatement("DELETE FROM dorveza_kits WHERE name = ? AND instance = ?")) {
                    statement.setString(1, k.getName());
                    statement.setString(2, CoreSettings.getInstance().getThisInstance());
                    statement.executeUpdate();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static void load() {
        // Cleared so a reload does not keep kits that are no longer stored.
        map.clear();

        DorvezaCorePlugin plugin = DorvezaCorePlugin.getInstance();

        File file = new File(plugin.getDataFolder(), "kits.json");
        File usageFile = new File(plugin.getDataFolder(), "usages.json");

        // Legacy import: each JSON entry holds name, tbu, enabled and base64 contents, and the
        // entries are written to the database by the save call below.
        if (file.exists()) {
            plugin.getLogger().info("Converting kits to database...");

            try (FileReader reader = new FileReader(file)) {
                JsonObject json = new JsonParser().parse(reader).getAsJsonObject();

                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    JsonObject value = entry.getValue().getAsJsonObject();
                    String name = value.get("name").getAsString();
                    long tbu = value.get("tbu").getAsLong();
                    boolean enabled = value.get("enabled").getAsBoolean();
                    String contents = value.get("contents").getAsString();

                    Kit kit =
                            new Kit(name, CoreUtil.itemStackArrayFromBase64(contents), enabled, tbu);
                    map.put(kit.getName().toLowerCase(), kit);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            save();

            try {
                // Renaming the file to .converted means the import runs only on the first load
                // that finds it.
                Files.move(file, new File(plugin.getDataFolder(), "kits.json.converted"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // read from database
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String sql = "SELECT * FROM dorveza_kits WHERE instance = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());

                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    String name = resultSet.getString("name");
                    String contents = resultSet.getString("contents");
                    boolean enabled = resultSet.getBoolean("enabled");
                    long tbu = resultSet.getLong("tbu");

                    // Stored under the lower-cased name, so later lookups through byName match in
                    // any case.
                    Kit kit = new Kit(name, CoreUtil.itemStackArrayFromBase64(contents), enabled, tbu);
                    map.put(kit.getName().toLowerCase(), kit);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // Legacy usages.json maps kit name to an object of player UUID to last-usage time, and it
        // is imported once just like kits.json.
        if (usageFile.exists()) {
            plugin.getLogger().info("Converting kit last usage to database...");

            String json;
            try (FileInputStream fis = new FileInputStream(usageFile)) {
                byte[] data = new byte[(int) usageFile.length()];
                fis.read(data);
                fis.close();
                json = new String(data, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            JSONObject usages;
            try {
                usages = (JSONObject) new JSONParser().parse(json);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }

            for (Object kitEntry : usages.entrySet()) {
                // Usage entries for kits that do not exist are skipped.
                Kit k = map.getOrDefault(((Map.Entry<String, JSONObject>) kitEntry).getKey().toLowerCase(), null);
                if (k == null) {
                    continue;
                }
                for (Object usageEntry : ((Map.Entry<String, JSONObject>) kitEntry).getValue().entrySet()) {
                    UUID uuid = UUID.fromString(((Map.Entry<String, Long>) usageEntry).getKey());
                    Long lastUsage = ((Map.Entry<String, Long>) usageEntry).getValue();
                    k.lastUsage.put(uuid, lastUsage);
                }
            }


            // One Redis hash per kit, keyed as kitLastUsage:<instance>:<kit name> with player UUID
            // fields and time values stored as strings, e.g. instance hub and kit Starter give
            // kitLastUsage:hub:Starter.
            try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
                for (Kit k : getAllKits().values()) {
                    for (Map.Entry<UUID, Long> entry : k.lastUsage.entrySet()) {
                        jedis.hset("kitLastUsage:" + CoreSettings.getInstance().getThisInstance() + ":" + k.getName(),
                                entry.getKey().toString(), entry.getValue().toString());
                    }
                }
            }

            try {
                Files.move(usageFile, new File(plugin.getDataFolder(), "usages.json.converted"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
            JedisUtil.scan(jedis, "kitLastUsage:" + CoreSettings.getInstance().getThisInstance() + ":*")
                    .forEach(key -> {
                        // The split limit of 3 keeps any colons inside the kit name:
                        // kitLastUsage:hub:pvp:gold gives kit name pvp:gold.
                        String kitName = key.split(":", 3)[2];
                        Kit k = byName(kitName);
                        if (k == null) {
                            return;
                        }
                        for (Map.Entry<String, String> entry : jedis.hgetAll(key).entrySet()) {
                            k.lastUsage.put(UUID.fromString(entry.getKey()), Long.parseLong(entry.getValue()));
                        }
                    });
        }

        // Messages have the form instance|kit|uuid|time, as built by Kit.setLastUsage, e.g.
        // hub|Starter|<uuid>|5000; the limit of 4 keeps the last field whole.
        DorvezaCorePlugin.getInstance().getJedisSubscriber().subscribe(new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                super.onMessage(channel, message);

                String[] split = message.split("\\|", 4);

                // Messages from other instances and malformed ones with fewer than four fields are
                // ignored.
                if (split.length < 4 || !split[0].equals(CoreSettings.getInstance().getThisInstance())) {
                    return;
                }

                UUID uuid = UUID.fromString(split[2]);
                long time = Long.parseLong(split[3]);

                Kit k = byName(split[1]);
                if (k == null) {
                    return;
                }
                k.lastUsage.put(uuid, time);

                // The Redis hash is written only here on receipt, since setLastUsage just
                // publishes; this keeps the stored copy in step with what load reads back.
                try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
                    jedis.hset("kitLastUsage:" + CoreSettings.getInstance().getThisInstance() + ":" + split[1],
                            uuid.toString(), Long.toString(time));
                }
            }
        }, "KitUsages");
    }

    /**
     * The method lock only serialises scheduling; the write itself runs later under the map lock
     * and reads the live map at that time.
     */
    public synchronized static void save() {
        AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
            // one write at a time (as removeKit's), so an older snapshot of the kits never lands after a newer one
            synchronized (map) {
                try (Connection connection = CoreSettings.getInstance().getConnection()) {
                    String sql =
                            "INSERT INTO dorveza_kits (name, instance, contents, enabled, tbu) VALUES (?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE contents = VALUES(contents), enabled = VALUES(enabled), tbu = VALUES(tbu)";
                    try (PreparedStatement statement = connection.prepareStatement(sql)) {
                        for (Kit k : map.values()) {
                            statement.setString(1, k.getName());
                            statement.setString(2, CoreSettings.getInstance().getThisInstance());
                            // Items are stored as base64, the same form load decodes with
                            // itemStackArrayFromBase64.
                            statement.setString(3, CoreUtil.itemStackArrayToBase64(k.getItems()));
                            statement.setBoolean(4, k.isEnabled());
                            statement.setLong(5, k.getTimeBetweenUsages());
                            statement.addBatch();
                        }

                        statement.executeBatch();
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * A kit's items, its cooldown in milliseconds, its enabled flag and each player's last-usage
     * time.
     */
    public static class Kit {
        private final String name;
        private ItemStack[] items = new ItemStack[0];
        /**
         * 604,800,000 ms is 7 × 24 × 60 × 60 × 1000.
         */
        private Long timeBetweenUsages = 604_800_000L; // default to 7 days
        private boolean enabled = false;

        /**
         * Player UUID to last-usage time, filled by load, by pub/sub messages and by setLastUsage.
         */
        private Map<UUID, Long> lastUsage = new ConcurrentHashMap<>();

        /**
         * New kits start empty, disabled, with the seven-day cooldown, and are not registered
         * until passed to addKit.
         */
        public Kit(String name) {
            this.name = name;
        }

        /**
         * Used by load to rebuild kits read from JSON or the database.
         */
        private Kit(String name, ItemStack[] contents, boolean enabled, Long tbu) {
            this.name = name;
            this.items = contents;
            this.enabled = enabled;
            this.timeBetweenUsages = tbu;
        }

        public String getName() {
            return name;
        }

        public ItemStack[] getItems() {
            return items;
        }

        public void setItems(ItemStack[] items) {
            // Does not save; CreateKitListener follows it with addKit, which does.
            this.items = items;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;

            // Saves every kit, not just this one.
            save();
        }

        public void setLastUsage(UUID uuid, Long time) {
            // Updated locally at once and broadcast asynchronously, so other servers of the same
            // instance, and this one through its own subscription, record the same time.
            lastUsage.put(uuid, time);
            AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
                try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
                    jedis.publish("KitUsages",
                            CoreSettings.getInstance().getThisInstance() + "|" + this.name + "|" + uuid + "|" + time);
                }
            });
        }

        public Long getLastUsage(UUID uuid) {
            // Null when the player has no recorded usage of this kit.
            return lastUsage.getOrDefault(uuid, null);
        }

        public Long getTimeBetweenUsages() {
            return timeBetweenUsages;
        }

        public void setTimeBetweenUsages(Long timeBetweenUsages) {
            this.timeBetweenUsages = timeBetweenUsages;

            save();
        }
    }
}
