/*
 * Reads and writes antidupe data over JDBC, with every query scoped to this server's instance and
 * season from CoreSettings. load builds the whole registry of tagged items, persist inserts or
 * updates one item, and addViolation records an offence with the item stored as JSON. Each call
 * opens and closes its own connection, blocks until the database answers, and wraps any
 * SQLException in a RuntimeException.
 */
package net.dorveza.DorvezaCore.antidupe;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.api.antidupe.ItemRegistry.ItemData;

import org.bukkit.inventory.ItemStack;

public class ItemRegistryDao {

    public static Set<ItemData> load() {
        Set<ItemData> registry = new HashSet<>();
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String sql = "SELECT * FROM dorveza_antidupe_items WHERE instance = ? AND season = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());
                statement.setString(2, CoreSettings.getInstance().getSeason());

                // The result set has no try of its own, but closing the statement closes it too.
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    ItemData data = new ItemRegistryImpl.ItemDataImpl(UUID.fromString(resultSet.getString("uuid")));
                    String usedBy = resultSet.getString("usedBy");

                    // wasNull refers to the usedBy column just read; a null there means the item
                    // is unused and the other use fields stay unset.
                    if (!resultSet.wasNull()) {
                        String usedByName = resultSet.getString("usedByName");
                        // Read as a nullable Long so that a missing timestamp stays null rather
                        // than becoming 0.
                        Long usedTimestamp = resultSet.getObject("usedTimestamp", Long.class);

                        data.setUsedBy(UUID.fromString(usedBy));
                        data.setUsedByName(usedByName);
                        data.setUsedTimestamp(usedTimestamp);
                    }

                    // extra is set whether or not the item was used.
                    data.setExtra(resultSet.getString("extra"));

                    registry.add(data);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return registry;
    }

    public static void persist(ItemData data) {
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            // Upsert: when the insert clashes with an existing key, that row keeps its instance
            // and season and only its use fields and extra are overwritten, so persisting the same
            // item twice updates rather than fails.
            String sql = "INSERT INTO dorveza_antidupe_items (uuid, usedBy, usedByName, usedTimestamp, extra, instance, season) VALUES (?, ?, ?, ?, ?, ?, ?)"
                    + " ON DUPLICATE KEY UPDATE usedBy = VALUES(usedBy), usedByName = VALUES(usedByName), usedTimestamp = VALUES(usedTimestamp), extra = VALUES(extra)";

            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, data.getUuid().toString());
                // Unused items write SQL NULL in the use columns through setObject with null.
                statement.setObject(2, (data.getUsedBy() == null ? null : data.getUsedBy().toString()));
                statement.setObject(3, data.getUsedByName());
                statement.setObject(4, data.getUsedTimestamp());
                statement.setObject(5, data.getExtra());
                statement.setString(6, CoreSettings.getInstance().getThisInstance());
                statement.setString(7, CoreSettings.getInstance().getSeason());

                statement.executeUpdate();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static void addViolation(UUID offender, ItemStack itemStack, UUID itemUuid, long timestamp) {
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String sql = "INSERT INTO dorveza_antidupe_violations (uuid, item, itemUuid, timestamp, instance, season) VALUES (?, ?, ?, ?, ?, ?)";

            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, offender.toString());
                // ItemStack.serialize gives a map of the stack's properties, which Gson turns into
                // one JSON string.
                statement.setString(2, new Gson().toJson(itemStack.serialize()));
                statement.setString(3, itemUuid.toString());
                // Milliseconds since the epoch become an SQL timestamp.
                statement.setTimestamp(4, new Timestamp(timestamp));
                statement.setString(5, CoreSettings.getInstance().getThisInstance());
                statement.setString(6, CoreSettings.getInstance().getSeason());

                statement.executeUpdate();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

}
