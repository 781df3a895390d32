/*
 * Caches one player's referral links: who referred them, which players they referred with the time
 * of each referral, and their first-join time. The constructor loads everything from the database,
 * so the first get for a UUID blocks on two queries. Entries live until invalidate drops them, and
 * the next get after that reloads them.
 */
package net.dorveza.DorvezaCore.referral;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.dorveza.DorvezaCore.CoreSettings;

public class ReferralData {

    private static LoadingCache<UUID, ReferralData> cache = CacheBuilder.newBuilder().build(new CacheLoader<UUID, ReferralData>() {
        @Override
        public ReferralData load(UUID uuid) {
            return new ReferralData(uuid);
        }
    });

    public static void invalidate(UUID uuid) {
        cache.invalidate(uuid);
    }

    public static ReferralData get(UUID uuid) {
        return cache.getUnchecked(uuid);
    }

    private final UUID uuid;

    private long firstJoin = 0;

    private UUID referredUuid = null;
    /**
     * Maps each referee's UUID to the referral time in epoch milliseconds.
     */
    private Map<UUID, Long> referees = new HashMap<>();


    private ReferralData(UUID uuid) {
        this.uuid = uuid;

        load();
    }

    private void load() {
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            // One query covers both directions: rows where this player is the referee and rows
            // where they are the referrer.
            String sql = "SELECT * FROM dorveza_referrals WHERE uuid = ? or referredUuid = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, uuid.toString());
                statement.setString(2, uuid.toString());

                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    UUID uuid = UUID.fromString(resultSet.getString("uuid"));
                    UUID referredUuid = UUID.fromString(resultSet.getString("referredUuid"));
                    long referredTimestamp = resultSet.getLong("referredTimestamp");

                    // A row naming this player as referee sets referredUuid, and if there are
                    // several, the last one read wins. Every other row is one of this player's
                    // referees, keyed by that referee's UUID.
                    if (uuid.equals(this.uuid)) {
                        this.referredUuid = referredUuid;
                    } else {
                        referees.put(uuid, referredTimestamp);
                    }
                }
            }

            sql = "SELECT date_time_created FROM dorveza_players WHERE UUID = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, uuid.toString());

                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next()) {
                    // Left at 0 when the player has no row in dorveza_players.
                    this.firstJoin = resultSet.getTimestamp("date_time_created").getTime();
                }
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public UUID getUuid() {
        return uuid;
    }

    public UUID getReferredUuid() {
        return referredUuid;
    }

    public Map<UUID, Long> getReferees() {
        return referees;
    }


}
