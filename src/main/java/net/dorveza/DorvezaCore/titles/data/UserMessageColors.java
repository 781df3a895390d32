package net.dorveza.DorvezaCore.titles.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.DorvezaPlugin;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Keeps each player's chat color in memory and copies changes to the chatcolor column of
 * dorveza_titles on an async task.
 */
public class UserMessageColors
{
	private static Map<UUID, Color> map = new ConcurrentHashMap<>();

	/**
	 * Sets the chat color of a player
	 * @param player The player to set the chat color of
	 * @param colorName The name of the color to set
	 */
	public static void setPlayerChatColor (Player player, String colorName)
	{
		// ChatColor.valueOf throws IllegalArgumentException for a name that matches no constant. A
		// null name stores a null color.
		ChatColor color = (colorName == null ? null : ChatColor.valueOf(colorName.toUpperCase()));
		setPlayerChatColor(player.getUniqueId(), color);
	}

	/**
	 * Sets the chat color of a player
	 * @param uuid The uuid of the player
	 * @param color The color to use
	 */
	public static void setPlayerChatColor (UUID uuid, ChatColor color)
	{
		if (map.containsKey(uuid))
		{
			map.get(uuid).setColor(color);
		}
		else
		{
			map.put(uuid, new Color(color));
		}

		updateDatabase(uuid);
	}

	/**
	 * Removes the chat color from a player
	 * @param player The player to remove the chat color from
	 */
	public static void removePlayerChatColor (Player player)
	{
		removePlayerChatColor(player.getUniqueId());
	}

	/**
	 * Removes the chat color from a player
	 * @param uuid The uuid of the player
	 */
	public static void removePlayerChatColor (UUID uuid)
	{
		// In the database this clears only chatcolor. The row and its other columns stay.
		map.remove(uuid);

		updateDatabase(uuid);
	}


	/**
	 * Gets the chat color of a player
	 * @param uuid The uuid of the player
	 * @return The chat color that the player is assigned
	 */
	public static ChatColor getPlayerChatColor (UUID uuid)
	{
		return (map.containsKey(uuid) ? map.get(uuid).getColor() : null);
	}

	/**
	 * Gets the chat color of a player
	 * @param player The player to get the chat color of
	 * @return The chat color of the player
	 */
	public static ChatColor getPlayerChatColor (Player player)
	{
		return getPlayerChatColor(player.getUniqueId());
	}

	/**
	 * Runs off the main thread and reads the map at run time, so the row gets whatever color is
	 * current then.
	 */
	private static void updateDatabase (final UUID uuid)
	{
		DorvezaPlugin plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);

		new BukkitRunnable()
		{
			public void run ()
			{
				try (Connection connection = CoreSettings.getInstance().getConnection())
				{
					final String updateC = "UPDATE dorveza_titles SET chatcolor = ? WHERE uuid = ?";
					final String insertC = "INSERT INTO dorveza_titles (uuid, chatcolor) VALUES (?, ?)";
					final String deleteC = "UPDATE dorveza_titles SET chatcolor = NULL WHERE uuid = ?";

					// No entry means the color was removed. Null chatcolor on an existing row, and
					// add no row when none exists.
					if (!map.containsKey(uuid))
					{
						try (PreparedStatement pstmt = connection.prepareStatement("SELECT uuid FROM dorveza_titles WHERE uuid = ?"))
						{
							pstmt.setString(1, uuid.toString());
							pstmt.executeQuery();

							ResultSet result = pstmt.getResultSet();

							if (!result.next()) return;

							try (PreparedStatement pstmt2 = connection.prepareStatement(deleteC))
							{
								pstmt2.setString(1, uuid.toString());
								pstmt2.executeUpdate();
							}
							catch (SQLException e)
							{
								throw new RuntimeException(e);
							}
						}
						catch (SQLException e)
						{
							throw new RuntimeException(e);
						}

						return;
					}

					// Update when the player has a row, insert otherwise. Both store the lowercase
					// constant name, e.g. "dark_red".
					try (PreparedStatement pstmt = connection.prepareStatement("SELECT uuid FROM dorveza_titles WHERE uuid = ?"))
					{
						pstmt.setString(1, uuid.toString());
						pstmt.executeQuery();

						ChatColor color = map.get(uuid).getColor();
						ResultSet result = pstmt.getResultSet();

						if (result.next()) //Update
						{
							try (PreparedStatement pstmt2 = connection.prepareStatement(updateC))
							{
								if (color == null)
								{
									pstmt2.setNull(1, Types.VARCHAR);
								}
								else pstmt2.setString(1, color.name().toLowerCase());

								pstmt2.setString(2, uuid.toString());
								pstmt2.executeUpdate();
							}
							catch (SQLException e)
							{
								throw new RuntimeException(e);
							}
						}
						else
						{
							// The inserted row sets only uuid and chatcolor. The other columns get
							// their table defaults.
							try (PreparedStatement pstmt2 = connection.prepareStatement(insertC))
							{
								pstmt2.setString(1, uuid.toString());

								if (color == null)
								{
									pstmt2.setNull(2, Types.VARCHAR);
								}
								else pstmt2.setString(2, color.name().toLowerCase());

								pstmt2.executeUpdate();
							}
							catch (SQLException e)
							{
								throw new RuntimeException(e);
							}
						}
					}
					catch (SQLException e)
					{
						throw new RuntimeException(e);
					}
				}
				catch (SQLException e)
				{
					throw new RuntimeException(e);
				}
			}
		}.runTaskAsynchronously(plugin);
	}

	private static class Color
	{
		private ChatColor color;

		public Color (ChatColor color)
		{
			this.color = color;
		}

		public ChatColor getColor() { return color; }

		public void setColor (ChatColor color)
		{
			this.color = color;
		}
	}
}
