/*
 * Collects the newest leveling Data per player UUID in memory and writes it to the dorveza_players
 * table in batches. Each scheduled run takes a snapshot of the queue and empties it on the
 * scheduler thread, then upserts the snapshot on an async task. syncUpdateAll stops the scheduled
 * task and writes whatever is left on the calling thread.
 */
package net.dorveza.DorvezaCore.leveling.data;

import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.leveling.data.LevelingData.Data;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles syncing between the database and the Data cache
 * Mostly used so we don't overwhelm the database with queries
 */
public class DataSyncing extends BukkitRunnable {

    /**
     * Keyed by UUID, so several updates to one player between runs collapse into one row write of
     * the latest Data.
     */
    private static Map<UUID, Data> queue = new HashMap<>();
    private static DataSyncing runnable;

    public static void update(Data data) {
        queue.put(data.getUuid(), data);
    }

    /**
     * Copying before clearing hands an immutable snapshot to the writer, while updates that arrive
     * later wait for the next cycle.
     */
    private static ImmutableMap<UUID, Data> flush() {
        ImmutableMap<UUID, Data> map = ImmutableMap.copyOf(queue);
        queue.clear();
        return map;
    }

    /**
     * Holds the newest instance so syncUpdateAll can cancel it; a DataSyncing must be built before
     * syncUpdateAll is called.
     */
    public DataSyncing() {
        runnable = this;
    }

    @Override
    public void run() {
        // The snapshot is taken on the thread that runs this task, so the async task only reads
        // its own copy.
        ImmutableMap<UUID, Data> flush = flush();

        new BukkitRunnable() {
            public void run() {
                try (Connection connection = CoreSettings.getInstance().getConnection()) {
                    updateDatabase(connection, flush);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        }.runTaskAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class));
    }

    public static void syncUpdateAll() {
        // Cancels the repeating task first so no further scheduled flush runs after this final
        // write.
        runnable.cancel();
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            updateDatabase(connection, flush());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static void updateDatabase(Connection connection, ImmutableMap<UUID, Data> flush) {
        // Upsert: an existing UUID row has its name, points and level overwritten; Points is
        // filled from getExperience.
        String query = "INSERT INTO dorveza_players (UUID, PlayerName, Points, Level) VALUES (?, ?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE PlayerName = VALUES(PlayerName), Points = VALUES(Points), Level = VALUES(Level) ";

        try (PreparedStatement s = connection.prepareStatement(query)) {
            int i = 0;
            // totalPlayers lets the last partial batch run: 450 entries execute after 200, 400 and
            // 450; an empty snapshot executes nothing.
            int totalPlayers = flush.size();

            for (Map.Entry<UUID, Data> entry : flush.entrySet()) {
                s.setString(1, entry.getKey().toString());
                if (entry.getValue().getPlayerName() != null) {
                    s.setString(2, entry.getValue().getPlayerName());
                } else {
                    s.setNull(2, Types.VARCHAR);
                }
                s.setInt(3, entry.getValue().getExperience());
                s.setInt(4, entry.getValue().getLevel());
                s.addBatch();

                // Increment the counter
                i++;

                // Execute the batch in chunks of 200 or on the last element
                if (i % 200 == 0 || i == totalPlayers) {
                    s.executeBatch();
                }
            }
        } catch (SQLException e) {
            // Failures become unchecked; batches already executed stay, and the flushed entries
            // are not re-queued.
            throw new RuntimeException(e);
        }
    }
}
