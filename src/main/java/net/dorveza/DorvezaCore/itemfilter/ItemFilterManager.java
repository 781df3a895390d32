/*
 * Keeps each player's filtered material and durability pairs, plus the pairs removed this session,
 * in memory and syncs them with the dorveza_item_filters table for this server instance.
 * loadFilter replaces the in-memory filter from the database on a background thread. saveFilter,
 * run on quit, clears both maps for the player and writes each filtered pair as an upsert and each
 * removed pair as a delete, one async task per row. Callers read and write whole multimaps through
 * the getters and setters.
 */
package net.dorveza.DorvezaCore.itemfilter;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.Material;

public class ItemFilterManager {

    private static ItemFilterManager instance;

    /**
     * Concurrent maps, because loadFilter writes from an async thread while the main thread reads.
     */
    private Map<UUID, Multimap<Material, Short>> filters;
    private Map<UUID, Multimap<Material, Short>> removedFromFilters;

    ItemFilterManager() {
        filters = new ConcurrentHashMap<>();
        removedFromFilters = new ConcurrentHashMap<>();

        instance = this;
    }

    public Multimap<Material, Short> getFiltered(UUID uuid) {
        // When nothing is stored, this returns a new empty multimap that is not kept, so changes
        // reach the manager only through setFiltered.
        return filters.get(uuid) != null ? filters.get(uuid) : ArrayListMultimap.create();
    }

    public void setFiltered(UUID uuid, Multimap<Material, Short> materials) {
        filters.put(uuid, materials);
    }

    public Multimap<Material, Short> getRemovedFromFilters(UUID uuid) {
        return removedFromFilters.get(uuid) != null ? removedFromFilters.get(uuid) : ArrayListMultimap.create();
    }

    public void setRemovedFromFilters(UUID uuid, Multimap<Material, Short> materials) {
        removedFromFilters.put(uuid, materials);
    }

    /**
     * True only for an exact material and durability pair; a player with no stored filter gets
     * false.
     */
    public boolean containsItem(UUID uuid, Material material, short durability) {
        return getFiltered(uuid).containsEntry(material, durability);
    }

    public void loadFilter(UUID uuid) {
        Bukkit.getScheduler().runTaskAsynchronously(DorvezaCorePlugin.getInstance(), () -> {
            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                PreparedStatement statement = connection.prepareStatement("SELECT `material`, `durability` FROM dorveza_item_filters WHERE uuid = ? AND instance = ?");

                statement.setString(1, uuid.toString());
                statement.setString(2, CoreSettings.getInstance().getThisInstance());

                ResultSet set = statement.executeQuery();

                // Rows are gathered into a new multimap and stored with one put, so readers see
                // either no filter or the complete loaded one.
                Multimap<Material, Short> materials = ArrayListMultimap.create();

                while (set.next()) {
                    // valueOf expects the enum constant name, which is the form saveFilter writes
                    // with name().
                    Material material = Material.valueOf(set.getString("material"));
                    short durability = set.getShort("durability");

                    materials.put(material, durability);
                }

                filters.put(uuid, materials);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    public void saveFilter(UUID uuid) {
        // With no filter stored there is nothing to upsert; this early return also skips the
        // deletion pass below.
        if (!filters.containsKey(uuid)) {
            return;
        }

        // remove both returns and clears the player's filter, and each entry then gets its own
        // async task and connection.
        filters.remove(uuid)
                .entries()
                .forEach(item -> Bukkit.getScheduler().runTaskAsynchronously(DorvezaCorePlugin.getInstance(), () -> {
                    try (Connection connection = CoreSettings.getInstance().getConnection()) {
                        // Upsert: a row that clashes on a unique key has its material and
                        // durability updated instead of the insert failing.
                        String sql = "INSERT INTO dorveza_item_filters (`uuid`, `material`, `durability`, `instance`) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE material = VALUES(material), durability = VALUES(durability)";
                        PreparedStatement statement = connection.prepareStatement(sql);

                        statement.setString(1, uuid.toString());
                        statement.setString(2, item.getKey().name());
                        statement.setShort(3, item.getValue());
                        statement.setString(4, CoreSettings.getInstance().getThisInstance());

                        statement.executeUpdate();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }));

        if (!removedFromFilters.containsKey(uuid)) {
            return;
        }

        removedFromFilters.remove(uuid)
                .entries()
                .forEach(item -> Bukkit.getScheduler().runTaskAsynchronously(DorvezaCorePlugin.getInstance(), () -> {
                    try (Connection connection = CoreSettings.getInstance().getConnection()) {
                        // Deletes the exact row for this pair on this instance.
                        String sql = "DELETE FROM dorveza_item_filters WHERE uuid = ? AND material = ? AND durability = ? AND instance = ?";
                        PreparedStatement statement = connection.prepareStatement(sql);

                        statement.setString(1, uuid.toString());
                        statement.setString(2, item.getKey().name());
                        statement.setShort(3, item.getValue());
                        statement.setString(4, CoreSettings.getInstance().getThisInstance());

                        statement.executeUpdate();

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }));
    }

    /**
     * Creates the singleton on first use; the constructor also assigns instance itself.
     */
    public static ItemFilterManager getInstance() {
        if (instance == null) {
            instance = new ItemFilterManager();
        }

        return instance;
    }

}
