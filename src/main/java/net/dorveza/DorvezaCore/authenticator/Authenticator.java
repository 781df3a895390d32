/*
 * Tracks per-player two-factor authentication state. A Guava loading cache builds a Status per
 * UUID from the 2FA table. When no row exists, LuckPerms decides instead: players holding or
 * inheriting mcauthenticator.lock get fresh credentials and a locked status, and others get none.
 * Callers mutate the cached Status and write it back with persistToDatabase, while poison drops an
 * entry so the next getStatus reloads it. A separate in-memory set of locked players is changed by
 * lockUser and unlockUser, each also publishing LOCK or UNLOCK with the UUID on the Redis channel
 * Authenticator.
 */
package net.dorveza.DorvezaCore.authenticator;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.Node;
import me.lucko.luckperms.api.User;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import redis.clients.jedis.Jedis;

public class Authenticator {
    /**
     * Held only in memory, apart from the locked column in the 2FA table and the Status.locked
     * flag.
     */
    private static Set<UUID> lockedUsers = new HashSet<>();
    private static GoogleAuthenticator auth = new GoogleAuthenticator();
    /**
     * Meant for String.format with three %s arguments; each %% becomes a literal percent sign,
     * giving the URL-encoded separators in the result.
     */
    public static final String QR_FORMAT = "https://chart.googleapis.com/chart?chs=130x130&chld=M%%7C0&cht=qr&chl=otpauth://totp/%s@%s%%3Fsecret%%3D%s";
    private static DorvezaCorePlugin plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);

    /**
     * The builder sets no size or time limit, so a loaded Status stays cached until poison
     * invalidates it, and every caller gets the same instance.
     */
    private static LoadingCache<UUID, Status> cache = CacheBuilder.newBuilder().build(new CacheLoader<UUID, Status>() {
        @Override
        public Status load(@Nonnull UUID uuid) {
            Status status;
            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM 2FA WHERE uuid = ?")) {
                    // The key is the UUID with its dashes removed, 32 hex characters, matching how
                    // persistToDatabase writes it.
                    statement.setString(1, uuid.toString().replaceAll("-", ""));
                    ResultSet resultSet = statement.executeQuery();
                    if (resultSet.next()) {
                        final String secret = resultSet.getString("secret");
                        final boolean locked = resultSet.getBoolean("locked");
                        final String ip = resultSet.getString("ip");
                        // A stored row means the secret was already handed out, so codeObtained
                        // starts true.
                        status = new Status(uuid, secret,
                                locked, true, ip);
                    } else {
                        LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);
                        if (api == null) throw new RuntimeException("LuckPerms not loaded!");

                        // An offline user's data is loaded from storage, blocking the loading
                        // thread until it finishes.
                        if (!api.isUserLoaded(uuid)) {
                            try {
                                api.getStorage().loadUser(uuid).get();
                                api.getUser(uuid);
                            } catch (InterruptedException | ExecutionException e) {
                                throw new RuntimeException("Couldn't load user!");
                            }
                        }

                        User user = api.getUser(uuid);
                        if (user == null) throw new RuntimeException("Couldn't load user!");

                        Node permission = api.getNodeFactory().newBuilder("mcauthenticator.lock").setValue(true).build();

                        // Either a direct or an inherited true node counts.
                        if (user.hasPermission(permission).asBoolean() || user.inheritsPermission(permission).asBoolean()) {
                            // Nothing is written to the database here; the row with this new
                            // secret appears only once persistToDatabase is called.
                            final GoogleAuthenticatorKey creds = auth.createCredentials();
                            status = new Status(uuid, creds.getKey(), true, false, null);
                        } else {
                            status = new Status(uuid, null, false, false, null);
                        }
                    }
                }
            } catch (SQLException e) {
                // Any failure surfaces from getUnchecked wrapped in Guava's
                // UncheckedExecutionException, and nothing is cached, so the next call retries the
                // load.
                throw new RuntimeException(e);
            }
            return status;
        }
    });

    public static Status getStatus(UUID uuid) {
        // The first call for a UUID runs the database and LuckPerms work on the calling thread.
        return cache.getUnchecked(uuid);
    }

    public static void poison(UUID uuid) {
        cache.invalidate(uuid);
    }

    public static void lockUser(UUID uuid) {
        lockedUsers.add(uuid);
        // The local set changes at once, while the publish runs on an async task so the caller
        // does not wait on Redis. Try-with-resources closes the Jedis connection.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Jedis jedis = plugin.getJedis()) {
                jedis.publish("Authenticator", "LOCK " + uuid.toString());
            }
        });
    }

    public static void unlockUser(UUID uuid) {
        lockedUsers.remove(uuid);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Jedis jedis = JavaPlugin.getPlugin(DorvezaCorePlugin.class).getJedis()) {
                jedis.publish("Authenticator", "UNLOCK " + uuid.toString());
            }
        });
    }

    public static boolean isUserLocked(UUID uuid) {
        return lockedUsers.contains(uuid);
    }

    public static GoogleAuthenticator getGA() {
        return auth;
    }

    /**
     * The uuid, secret and locked fields are fixed when the Status is built, while codeObtained,
     * ip and noAuthRequired change in place on the cached instance.
     */
    public static class Status {
        private final UUID uuid;
        private final String secret;
        private final boolean locked;

        private boolean codeObtained;
        private String ip;
        /**
         * Neither set by the constructor nor persisted, so it starts false on every load.
         */
        private boolean noAuthRequired;

        public Status(UUID uuid, String secret, boolean locked, boolean codeObtained, String ip) {
            this.uuid = uuid;
            this.secret = secret;
            this.locked = locked;
            this.codeObtained = codeObtained;
            this.ip = ip;
        }

        public void persistToDatabase() {
            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                // Upsert: a new player gets a row, and an existing one has ip, secret and locked
                // overwritten. authtype is always written as 0.
                try (PreparedStatement statement = connection.prepareStatement("INSERT INTO 2FA (uuid, ip, secret, authtype, locked) VALUES (?, ?, ?, 0, ?) ON DUPLICATE KEY UPDATE ip = VALUES(ip), secret = VALUES(secret), authtype = VALUES(authtype), locked = VALUES(locked)")) {
                    statement.setString(1, uuid.toString().replaceAll("-", ""));
                    statement.setString(2, ip);
                    statement.setString(3, secret);
                    statement.setBoolean(4, locked);
                    statement.executeUpdate();
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        public UUID getUuid() {
            return uuid;
        }

        public String getSecret() {
            return secret;
        }

        public boolean isLocked() {
            return locked;
        }

        public String getIp() {
            return ip;
        }

        public boolean isCodeObtained() {
            return codeObtained;
        }

        public void setCodeObtained(boolean codeObtained) {
            this.codeObtained = codeObtained;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setNoAuthRequired(boolean noAuthRequired) {
            this.noAuthRequired = noAuthRequired;
        }

        public boolean isNoAuthRequired() {
            return noAuthRequired;
        }
    }

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static String randomKey() {
        StringBuilder sb = new StringBuilder(16);
        SecureRandom rand = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(rand.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
