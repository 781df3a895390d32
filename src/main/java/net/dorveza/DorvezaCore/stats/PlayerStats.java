/*
 * Writes a player's UUID and name to dorveza_players, inserting a row or updating the name when
 * the key already exists.
 */
package net.dorveza.DorvezaCore.stats;

import java.sql.SQLException;
import java.util.UUID;

import lombok.val;

import net.dorveza.DorvezaCore.CoreSettings;

public class PlayerStats {

    private final UUID uuid;
    private String name;

    public PlayerStats (UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns this for chaining, as in new PlayerStats(uuid).setName("Steve").persist().
     */
    public PlayerStats setName (String name) {
        this.name = name;
        return this;
    }

    /**
     * Blocks the calling thread on the database; a name never set is written as null.
     */
    public void persist () {
        try (val connection = CoreSettings.getInstance().getConnection())
        {
            // When a row with the same key exists, only PlayerName is replaced.
            val sql = "INSERT INTO dorveza_players (UUID, PlayerName) VALUES (?, ?) ON DUPLICATE KEY UPDATE PlayerName = VALUES(PlayerName)";
            try (val statement = connection.prepareStatement(sql))
            {
                statement.setString(1, uuid.toString());
                statement.setString(2, name);
                statement.executeUpdate();
            }
        } catch (SQLException e) {
            // The SQLException is rethrown unchecked, so callers get no checked exception to
            // handle.
            throw new RuntimeException(e);
        }
    }
}
