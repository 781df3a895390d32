/*
 * Tracks, per player UUID, when each reward was last redeemed, and applies the cooldown and
 * permission rules before a redemption. A Guava LoadingCache fills an entry from
 * dorveza_redeemable_data on the first get for that UUID and, with no expiry configured, keeps it
 * until it is removed. canRedeem looks up the reward's period and permission through Redeemable.
 * redeem records the time, runs the reward's commands as console, then hands persist to another
 * thread to write every stored timestamp back.
 */
package net.dorveza.DorvezaCore.redeemables;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;
import net.dorveza.DorvezaCore.utility.PermissionUtil;
import net.dorveza.api.data.CoreSettings;
import net.dorveza.api.data.Database;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RedeemableData {

    private static final LoadingCache<UUID, RedeemableData> data = CacheBuilder.newBuilder().build(new CacheLoader<UUID, RedeemableData>() {
        @Override
        public RedeemableData load(@Nonnull UUID key) throws Exception {
            // A concurrent map because redeem writes it on the main thread while persist may
            // iterate it on an asynchronous one.
            Map<String, Long> redeemed = new ConcurrentHashMap<>();
            try (Connection connection = Database.getInstance().getConnection()) {
                String sql = "SELECT * FROM dorveza_redeemable_data WHERE uuid = ? AND instance = ?";
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    statement.setString(1, key.toString());
                    statement.setString(2, CoreSettings.getInstance().getThisInstance());

                    ResultSet resultSet = statement.executeQuery();
                    while (resultSet.next()) {
                        String name = resultSet.getString("redeemed");
                        long timestamp = resultSet.getTimestamp("timestamp").getTime();

                        redeemed.put(name, timestamp);
                    }
                }
            }

            return new RedeemableData(key, redeemed);
        }
    });

    public static RedeemableData get(UUID uuid) {
        // getUnchecked rethrows a SQLException from the loader wrapped in an unchecked exception.
        return data.getUnchecked(uuid);
    }

    private final UUID uuid;

    private final Map<String, Long> redeemed;

    public RedeemableData(UUID uuid, Map<String, Long> redeemed) {
        this.uuid = uuid;
        this.redeemed = redeemed;
    }

    /**
     * Returns false when the name matches no loaded reward, and both the cooldown and the
     * permission must pass. With a period of 3600000 and a last redemption at 1000000, the reward
     * opens only once the clock passes 4600000. A reward never redeemed defaults to 0, so the
     * elapsed time is the full current epoch millis, which exceeds any ordinary period.
     */
    public boolean canRedeem(String redeemable) {
        return Redeemable.get(redeemable)
                .filter(r -> System.currentTimeMillis() - redeemed.getOrDefault(redeemable, 0L) > r.getPeriod())
                .map(Redeemable::getPermission)
                .filter(p -> PermissionUtil.hasPermission(uuid, p))
                .isPresent();
    }

    public void redeem(String redeemable) {
        Player player = Bukkit.getPlayer(uuid);
        // An offline player is skipped without recording anything, so they stay eligible for the
        // next attempt.
        if (player == null) {
            return;
        }

        redeemed.put(redeemable, System.currentTimeMillis());
        // %player% becomes the player's current name and %uuid% the UUID string. Each command runs
        // with console rights.
        Redeemable.get(redeemable).ifPresent(r -> r.getCommands().forEach(c -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), c.replaceAll("%player%", player.getName())
                .replaceAll("%uuid%", uuid.toString()))));

        AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), this::persist);
    }

    private void persist() {
        // Every entry in the map is written, not only the one just redeemed. A row that collides
        // with an existing key only has its timestamp overwritten.
        try (Connection connection = Database.getInstance().getConnection()) {
            String sql = "INSERT INTO dorveza_redeemable_data (uuid, redeemed, instance, timestamp) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE timestamp = VALUES(timestamp)";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (Map.Entry<String, Long> entry : redeemed.entrySet()) {
                    String redeemable = entry.getKey();
                    Long timestamp = entry.getValue();

                    statement.setString(1, uuid.toString());
                    statement.setString(2, redeemable);
                    statement.setString(3, CoreSettings.getInstance().getThisInstance());
                    statement.setTimestamp(4, Timestamp.from(Instant.ofEpochMilli(timestamp)));

                    statement.addBatch();
                }

                statement.executeBatch();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

}
