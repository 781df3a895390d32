/*
 * Per-player vanish record (see level, use level, vanished flag) backed by a Redis hash named
 * "vanish:" plus the player's UUID, with fields seeLevel, useLevel and isVanished. An in-memory
 * Guava cache with no expiry holds one instance per UUID; get loads it from Redis on a miss, save
 * replaces it and writes it back asynchronously, and invalidate drops it so the next get rereads
 * Redis. The level setters are package-private, so only classes in this package change levels.
 */
package net.dorveza.DorvezaCore.vanish;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.UUID;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;

import org.bukkit.plugin.java.JavaPlugin;

import redis.clients.jedis.Jedis;

/**
 * Vanish status object
 */
public class VanishStatus {

    private static LoadingCache<UUID, VanishStatus> cache = CacheBuilder.newBuilder()
            .build(new CacheLoader<UUID, VanishStatus>() {
                @Override
                public VanishStatus load(@Nonnull UUID uuid) {
                    // Called on a cache miss; it blocks on Redis, so a first get for a player
                    // waits for three round trips.
                    DorvezaCorePlugin plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);

                    try (Jedis jedis = plugin.getJedis()) {
                        String seeLevel = jedis.hget("vanish:" + uuid, "seeLevel");
                        String useLevel = jedis.hget("vanish:" + uuid, "useLevel");
                        String isVanished = jedis.hget("vanish:" + uuid, "isVanished");

                        VanishStatus status = new VanishStatus(uuid);

                        // Each missing hash field leaves the default: levels 0 and not vanished.
                        if (seeLevel != null) {
                            status.setSeeLevel(Integer.parseInt(seeLevel));
                        }
                        if (useLevel != null) {
                            status.setUseLevel(Integer.parseInt(useLevel));
                        }
                        if (isVanished != null) {
                            // The flag is stored as "1" or "0"; any other number reads as false,
                            // and non-numeric text makes parseInt throw, which getUnchecked
                            // rethrows unchecked.
                            status.setVanished(Integer.parseInt(isVanished) == 1);
                        }

                        return status;
                    }
                }
            });

    private final UUID uuid;
    private int seeLevel = 0, useLevel = 0;
    private boolean isVanished = false;

    public VanishStatus(UUID uuid) {
        this.uuid = uuid;
    }

    public VanishStatus(UUID uuid, int seeLevel, int useLevel) {
        this.uuid = uuid;
        this.seeLevel = seeLevel;
        this.useLevel = useLevel;
    }

    /**
     * Save a VanishStatus object to cache
     *
     * @param status VanishStatus object to cache
     */
    public static void save(VanishStatus status) {
        UUID uuid = status.getUuid();

        // The cache is updated before the asynchronous write, so a get right after save already
        // sees the new values.
        cache.put(uuid, status);
        DorvezaCorePlugin plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);
        AsyncScheduler.runTask(plugin, () -> {
            try (Jedis jedis = plugin.getJedis()) {
                // A status with both levels at -1 or below and not vanished holds nothing worth
                // keeping, so its fields are deleted and nothing is published; e.g. a player with
                // no sv permissions, not vanished.
                if (status.getSeeLevel() <= -1 && status.getUseLevel() <= -1 && !status.isVanished()) {
                    jedis.hdel("vanish:" + uuid, "seeLevel");
                    jedis.hdel("vanish:" + uuid, "useLevel");
                    jedis.hdel("vanish:" + uuid, "isVanished");
                } else {
                    jedis.hset("vanish:" + uuid, "seeLevel", status.getSeeLevel() + "");
                    jedis.hset("vanish:" + uuid, "useLevel", status.getUseLevel() + "");
                    jedis.hset("vanish:" + uuid, "isVanished", status.isVanished() ? "1" : "0");
                    // Announces the UUID on the Vanish channel after the fields are written.
                    jedis.publish("Vanish", uuid.toString());
                }
            }
        });
    }

    /**
     * Get a VanishStatus object from and loaded cache or create a new one of a player hasn't been cached yet
     *
     * @param uuid Unique id of the player to get a VanishStatus object from
     * @return VanishStatus object
     */
    public static VanishStatus get(UUID uuid) {
        // Creates the entry through the loader if absent, so it never returns null for a cached
        // miss.
        return cache.getUnchecked(uuid);
    }

    /**
     * Returns true if the player is vanished, false otherwise
     */
    public static boolean isVanished(UUID uuid) {
        return get(uuid).isVanished();
    }

    /**
     * Invalidate a player's VanishStatus cache entry
     *
     * @param uuid Unique id of the player to invalidate
     */
    public static void invalidate(UUID uuid) {
        cache.invalidate(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getSeeLevel() {
        return seeLevel;
    }

    public int getUseLevel() {
        return useLevel;
    }

    public boolean isVanished() {
        return isVanished;
    }

    public void setVanished(boolean vanished) {
        isVanished = vanished;
    }

    void setSeeLevel(int seeLevel) {
        this.seeLevel = seeLevel;
    }

    void setUseLevel(int useLevel) {
        this.useLevel = useLevel;
    }

}
