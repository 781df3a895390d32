package net.dorveza.DorvezaCore.titles.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.User;

import net.milkbowl.vault.permission.Permission;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.DorvezaPlugin;
import net.dorveza.DorvezaCore.titles.TitlesComponent;
import net.dorveza.DorvezaCore.titles.util.PlayerChangeTitleEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages user titles
 */
public class UserTitles {

    /**
     * Player UUID to lowercase title name. Read by the async database task and by code on other
     * threads. A key mapped to null is treated differently from an absent key (see
     * updateDatabase).
     */
    private static Map<UUID, String> map = new HashMap<>();
    public static Permission perms;

    /**
     * Sets a player's title
     * @param player The player
     * @param titleName The title name (stored in lowercase)
     */
    public static void setPlayerTitle(Player player, String titleName) {
        setPlayerTitle(player.getUniqueId(), titleName);
    }

    /**
     * Sets a player's title
     * @param uuid The player's UUID
     * @param titleName The title name (stored in lowercase)
     */
    public static void setPlayerTitle(UUID uuid, String titleName) {
        // A null title keeps the key with a null value, so the database row is updated or inserted
        // with NULL. removePlayerTitle drops the key instead.
        map.put(uuid, titleName == null ? null : titleName.toLowerCase());
        // The async task reads the map when it runs, not now, so it writes whatever value is
        // current then.
        updateDatabase(uuid);

        // The event is fired on the main thread because this method is also reached from async
        // code (loadData on join). Every load from the database therefore also queues a write-back
        // and fires this event.
        new BukkitRunnable() {
            @Override
            public void run() {
                PlayerChangeTitleEvent titleEvent = new PlayerChangeTitleEvent(uuid, Titles.getTitle(titleName));
                Bukkit.getServer().getPluginManager().callEvent(titleEvent);
            }
        }.runTask(DorvezaCorePlugin.getInstance());
    }

    /**
     * Removes a player's title
     * @param player The player
     */
    public static void removePlayerTitle(Player player) {
        removePlayerTitle(player.getUniqueId());
    }

    /**
     * Removes a player's title
     * @param uuid The player's UUID
     */
    public static void removePlayerTitle(UUID uuid) {
        // With the key gone, updateDatabase only clears an existing row and never inserts one.
        map.remove(uuid);
        updateDatabase(uuid);
    }

    /**
     * Gets all players (UUIDs) and their corresponding titles
     * @return Map of all players (UUIDs) and their corresponding titles
     */
    public static Map<UUID, String> getAllTitles() {
        // Returns the live map itself, so changes made through it affect the stored titles.
        return map;
    }

    /**
     * Gets a player's title
     * @param player The player
     * @return The title name
     */
    public static String getPlayerTitle(Player player) {
        // Null both when the player has no entry and when the entry holds null.
        return map.getOrDefault(player.getUniqueId(), null);
    }

    /**
     * Updates the database's data on a player's title
     * @param uuid The player's UUID
     */
    private static void updateDatabase(UUID uuid) {
        final DorvezaPlugin plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);

        // Runs off the main thread. Each run opens its own connection, which try-with-resources
        // closes.
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    try (Connection connection = CoreSettings.getInstance().getConnection()) {
                        // Absent key means only clear an existing row. A present key means update
                        // the row if it exists, otherwise insert one.
                        if (!map.containsKey(uuid)) {
                            String query = "SELECT uuid FROM dorveza_titles WHERE uuid = ?";
                            try (PreparedStatement statement = connection.prepareStatement(query)) {
                                statement.setString(1, uuid.toString());
                                statement.executeQuery();

                                // The result of executeQuery is dropped above and fetched again
                                // here from the statement.
                                ResultSet rs = statement.getResultSet();

                                // Resets a user's title
                                if (rs.next()) {
                                    String setQuery = "UPDATE dorveza_titles SET titlename = NULL WHERE uuid = ?";
                                    try (PreparedStatement setStatement = connection.prepareStatement(setQuery)) {
                                        setStatement.setString(1, uuid.toString());
                                        setStatement.executeUpdate();
                                    } catch (SQLException exception) {
                                        throw new RuntimeException(exception);
                                    }
                                }

                            } catch (SQLException exception) {
                                throw new RuntimeException(exception);
                            }
                        } else {
                            String query = "SELECT uuid FROM dorveza_titles WHERE uuid = ?";
                            try (PreparedStatement statement = connection.prepareStatement(query)) {
                                statement.setString(1, uuid.toString());
                                statement.executeQuery();

                                ResultSet rs = statement.getResultSet();

                                // Updates a user in the database
                                if (rs.next()) {
                                    String setQuery = "UPDATE dorveza_titles SET titlename = ? WHERE uuid = ?";
                                    try (PreparedStatement setStatement = connection.prepareStatement(setQuery)) {
                                        setStatement.setString(1, map.get(uuid));
                                        setStatement.setString(2, uuid.toString());
                                        setStatement.executeUpdate();
                                    } catch (SQLException exception) {
                                        throw new RuntimeException(exception);
                                    }
                                } else { // Adds the user to the database

                                    String setQuery = "INSERT INTO dorveza_titles (uuid, titlename) VALUES (?, ?)";
                                    try (PreparedStatement setStatement = connection.prepareStatement(setQuery)) {
                                        setStatement.setString(1, uuid.toString());
                                        setStatement.setString(2, map.get(uuid));
                                        setStatement.executeUpdate();
                                    } catch (SQLException exception) {
                                        throw new RuntimeException(exception);
                                    }
                                }
                            } catch (SQLException exception) {
                                throw new RuntimeException(exception);
                            }
                        }
                    }
                } catch (SQLException exception) {
                    // Ends the async task. Nothing is reported back to the caller of
                    // setPlayerTitle or removePlayerTitle.
                    throw new RuntimeException(exception);
                }

            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Loads a player's title, name colors and chat color from the database
     * @param uuid The player's UUID
     */
    public static void loadData(UUID uuid) {
        // Blocks the calling thread on the query. The join listener calls it from an async task.
        String query = "SELECT * FROM dorveza_titles WHERE uuid = ?";

        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(query)) {
                statement.setString(1, uuid.toString());
                ResultSet rs = statement.executeQuery();

                // Each matching row is applied in turn, so if there are several rows the last one
                // wins.
                while (rs.next()) {
                    UserTitles.setPlayerTitle(UUID.fromString(rs.getString("uuid")), rs.getString("titlename"));

                    // Colors are stored as ChatColor enum names in any case. An unknown name makes
                    // valueOf throw IllegalArgumentException, which is not caught here.
                    UserColors.setPlayerColor(UUID.fromString(rs.getString("uuid")), rs.getString("color") == null ? null : ChatColor.valueOf(rs.getString("color").toUpperCase()));
                    UserColors.setPlayerModifier(UUID.fromString(rs.getString("uuid")), rs.getString("modifier") == null ? null : ChatColor.valueOf(rs.getString("modifier").toUpperCase()));
                    UserMessageColors.setPlayerChatColor(UUID.fromString(rs.getString("uuid")), rs.getString("chatcolor") == null ? null : ChatColor.valueOf(rs.getString("chatcolor").toUpperCase()));
                }
            } catch (SQLException exception) {
                throw new RuntimeException(exception);
            }
        } catch (SQLException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Formats a name (UUID and String name)
     * @param uuid UUID to be used to get data
     * @param playerName The player's name, used unless an active {@link CustomNameColor} applies
     * @return The formatted name
     */
    public static String format(UUID uuid, String playerName) {
        // Stays null unless the rank has a prefix or suffix. The plain format further down then
        // fills it.
        String out = null;
        LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);

        if (api == null) {
            return playerName;
        }

        // Null when LuckPerms has no loaded user for this UUID. The unformatted name is returned
        // in that case.
        User user = api.getUser(uuid);

        if (user == null) {
            return playerName;
        }

        String rank = user.getPrimaryGroup();

        if (Ranks.getPrefix(rank) != null || (Ranks.getSuffix(rank) != null)) {
            StringBuilder builder = new StringBuilder();

            String prefix = Ranks.getPrefix(rank);

            if (prefix != null) {
                builder.append(ChatColor.translateAlternateColorCodes('&', prefix));
            }

            ChatColor color;
            if ((color = UserColors.getPlayerColor(uuid)) != null) { // Checks if the player has a personal color
                // Only a personal color gets a leading space. For example, prefix "&c[Mod]" with
                // AQUA gives "§c[Mod] §b" followed by the name.
                builder.append(" ").append(color);
            } else if (Ranks.getDefaultColor(rank) != null) { // If not, then use the rank default color
                builder.append(ChatColor.translateAlternateColorCodes('&', Ranks.getDefaultColor(rank)));
            } else { // If not, then the default backup color
                builder.append(ChatColor.translateAlternateColorCodes('&', TitlesComponent.DEFAULT_COLOR.getValue()));
            }

            ChatColor modifier;
            if ((modifier = UserColors.getPlayerModifier(uuid)) != null) {
                // The modifier goes after the color because a color code resets formatting set
                // before it.
                builder.append(modifier);
            }

            // A custom name replaces the player name only here. The plain format always uses
            // playerName.
            if (CustomNameColor.getCustomNameColor(uuid) != null && CustomNameColor.getCustomNameColor(uuid).isActive()) {
                CustomNameColor nameColor = CustomNameColor.getCustomNameColor(uuid);
                builder.append(nameColor.getName());
            } else {
                builder.append(playerName);
            }

            // The reset keeps the name color and modifier from running into the suffix.
            builder.append(ChatColor.RESET);

            String suffix = Ranks.getSuffix(rank);
            if (suffix != null) {
                builder.append(ChatColor.translateAlternateColorCodes('&', suffix));
            }

            out = builder.toString();
        }

        // The plain format is used when the rank has neither a prefix nor a suffix.
        if (out == null) {
            StringBuilder builder = new StringBuilder();

            ChatColor color;
            if ((color = UserColors.getPlayerColor(uuid)) != null) { // Checks if the player has a personal color
                builder.append(color);
            } else { // If not, then the default backup color
                builder.append(ChatColor.translateAlternateColorCodes('&', TitlesComponent.DEFAULT_COLOR.getValue()));
            }

            ChatColor modifier;
            if ((modifier = UserColors.getPlayerModifier(uuid)) != null) {
                builder.append(modifier);
            }

            builder.append(playerName);
            builder.append(ChatColor.RESET);

            out = builder.toString();
        }

        return out;
    }

    /**
     * Formats a player's name
     * @param player The player to get data from
     * @return The formatted name
     */
    public static String format(Player player) {
        return UserTitles.format(player.getUniqueId(), player.getName());
    }

    /**
     * Initializes the permission handler from the component
     * @param component The enabled instance of the component
     */
    public static void init(TitlesComponent component) {
        perms = component.getPerms();
    }
}
