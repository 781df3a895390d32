/*
 * Keeps each player's name color and modifier in a concurrent in-memory map keyed by UUID, and
 * mirrors every change to the dorveza_titles table. Each setter or remover changes the map first
 * and then calls updateDatabase. updateDatabase queues an asynchronous Bukkit task that reads the
 * map when it runs, not when it was queued. The row it writes therefore reflects the map's state
 * at that later moment.
 */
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

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UserColors
{
	/**
	 * An entry may hold a null color, a null modifier or both. A missing entry reads as null for
	 * both.
	 */
	private static Map<UUID, Color> map = new ConcurrentHashMap<>();

	/**
	 * Sets the color of a player
	 * @param player The player to set the color of
	 * @param colorName The name of the color to set
	 */
	public static void setPlayerColor (Player player, String colorName)
	{
		// The name is upper-cased before ChatColor.valueOf, so "red" becomes RED. A name matching
		// no constant throws IllegalArgumentException before the map or database is touched.
		ChatColor color = (colorName == null ? null : ChatColor.valueOf(colorName.toUpperCase()));
		setPlayerColor(player.getUniqueId(), color);
	}

	public static void setPlayerModifier(Player player, ChatColor modifier) {
		setPlayerModifier(player.getUniqueId(), modifier);
	}


	/**
	 * Sets the color of a player
	 * @param uuid The uuid of the player
	 * @param color The color to use
	 */
	public static void setPlayerColor (UUID uuid, ChatColor color)
	{
		// An existing entry keeps its modifier, and a new entry starts with no modifier.
		if (map.containsKey(uuid))
		{
			map.get(uuid).setColor(color);
		}
		else
		{
			map.put(uuid, new Color(color, null));
		}

		updateDatabase(uuid);
	}

	public static void setPlayerModifier (UUID uuid, ChatColor modifier)
	{
		if (map.containsKey(uuid))
		{
			map.get(uuid).setModifier(modifier);
		}
		else
		{
			map.put(uuid, new Color(null, modifier));
		}

		updateDatabase(uuid);
	}

	/**
	 * Removes the color from a player
	 * @param player The player to remove the color from
	 */
	public static void removePlayerColor (Player player)
	{
		removePlayerColor(player.getUniqueId());
	}

	/**
	 * Removes the color from a player
	 * @param uuid The uuid of the player
	 */
	public static void removePlayerColor (UUID uuid)
	{
		// Dropping the whole entry also discards the modifier. The database task then sets both
		// columns to NULL.
		map.remove(uuid);

		updateDatabase(uuid);
	}

	public static void removePlayerModifier (Player player)
	{
		removePlayerModifier(player.getUniqueId());
	}

	public static void removePlayerModifier (UUID uuid)
	{
		// With no entry, nothing is created. The task still runs and nulls both columns if a row
		// exists.
		if (map.containsKey(uuid))
		{
			map.get(uuid).setModifier(null);
		}

		updateDatabase(uuid);
	}

	/**
	 * Gets the color of a player
	 * @param uuid The uuid of the player
	 * @return The color that the player is assigned
	 */
	public static ChatColor getPlayerColor (UUID uuid)
	{
		return (map.containsKey(uuid) ? map.get(uuid).getColor() : null);
	}

	/**
	 * Gets the color of a player
	 * @param player The player to get the color of
	 * @return The color of the player
	 */
	public static ChatColor getPlayerColor (Player player)
	{
		return getPlayerColor(player.getUniqueId());
	}

	public static ChatColor getPlayerModifier (Player player)
	{
		return getPlayerModifier(player.getUniqueId());
	}

	private static void updateDatabase (final UUID uuid)
	{
		new BukkitRunnable()
		{
			public void run ()
			{
				try (Connection connection = CoreSettings.getInstance().getConnection())
				{
					// No map entry means the player was cleared. An existing row gets NULL color
					// and modifier, and no row is inserted.
					if (!map.containsKey(uuid))
					{
						final String removeC = "UPDATE dorveza_titles SET color = NULL, modifier = NULL WHERE uuid = ?";

						try (PreparedStatement pstmt = connection.prepareStatement("SELECT uuid FROM dorveza_titles WHERE uuid = ?"))
						{
							pstmt.setString(1, uuid.toString());
							pstmt.executeQuery();

							ResultSet result = pstmt.getResultSet();

							// No stored row means there is nothing to clear.
							if (!result.next()) return;

							try (PreparedStatement pstmt2 = connection.prepareStatement(removeC))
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

					try (PreparedStatement pstmt = connection.prepareStatement("SELECT uuid FROM dorveza_titles WHERE uuid = ?"))
					{
						pstmt.setString(1, uuid.toString());
						pstmt.executeQuery();

						ResultSet result = pstmt.getResultSet();

						// Values are read from the map at run time, so a change made after this
						// task was queued may already show here.
						ChatColor color = map.get(uuid).getColor();
						ChatColor modifier = map.get(uuid).getModifier();

						if (result.next()) //Update
						{
							final String updateC = "UPDATE dorveza_titles SET color = ?, modifier = ? WHERE uuid = ?";

							try (PreparedStatement pstmt2 = connection.prepareStatement(updateC))
							{
								// The update path stores lower-case names, so DARK_RED is written
								// as "dark_red". A null value becomes SQL NULL.
								if (color == null)
								{
									pstmt2.setNull(1, Types.VARCHAR);
								}
								else pstmt2.setString(1, color.name().toLowerCase());

								if (modifier == null)
								{
									pstmt2.setNull(2, Types.VARCHAR);
								}
								else pstmt2.setString(2, modifier.name().toLowerCase());

								pstmt2.setString(3, uuid.toString());
								pstmt2.executeUpdate();
							}
							catch (SQLException e)
							{
								throw new RuntimeException(e);
							}
						}
						else
						{
							// A new row gets a NULL titlename. Its color and modifier are written
							// with ChatColor.name() as is, without lower-casing, so DARK_RED stays
							// "DARK_RED".
							final String insertC = "INSERT INTO dorveza_titles (uuid, titlename, color, modifier) VALUES (?, NULL, ?, ?)";

							try (PreparedStatement pstmt2 = connection.prepareStatement(insertC))
							{
								pstmt2.setString(1, uuid.toString());

								if (color == null)
								{
									pstmt2.setNull(2, Types.VARCHAR);
								}
								else pstmt2.setString(2, color.name());

								if (modifier == null)
								{
									pstmt2.setNull(3, Types.VARCHAR);
								}
								else pstmt2.setString(3, modifier.name());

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
					// SQL failures are rethrown unchecked inside the async task, so they end that
					// task and do not reach the code that called the setter.
					throw new RuntimeException(e);
				}
			}
		}.runTaskAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class));
	}

	/**
	 * Returns null both when the player has no entry and when the entry has no modifier.
	 */
	public static ChatColor getPlayerModifier (UUID uuid)
	{
		return (map.containsKey(uuid) ? map.get(uuid).getModifier() : null);
	}

	/**
	 * Mutable holder for one player's color and modifier. The setters change it in place inside
	 * the shared map, so the async task sees those changes.
	 */
	private static class Color
	{
		private ChatColor color;
		private ChatColor modifier;

		public Color (ChatColor color, ChatColor modifier)
		{
			this.color = color;
			this.modifier = modifier;
		}

		public ChatColor getColor() { return color; }

		public ChatColor getModifier() { return modifier; }

		public void setColor (ChatColor color)
		{
			this.color = color;
		}

		public void setModifier (ChatColor modifier) {
			this.modifier = modifier;
		}
	}
}
