/*
 * Keeps a per-player name-colour record loaded from the dorveza_custom_name_color table and cached
 * in memory by UUID. loadCustomNameColor fills the cache off the main thread, getCustomNameColor
 * reads only what is already cached, and persist updates the cache at once before writing the row
 * asynchronously.
 */
package net.dorveza.DorvezaCore.titles.data;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;

public class CustomNameColor {
	/**
	 * The cache has no size or expiry limit, so entries stay until invalidate is called. A missing
	 * row still yields an object, with a null name, timestamp 0 and active false. An SQLException
	 * is rethrown unchecked and reaches getUnchecked callers wrapped by Guava.
	 */
	private static final LoadingCache<UUID, CustomNameColor> cache = CacheBuilder.newBuilder().build(new CacheLoader<UUID, CustomNameColor>() {
		@Override
        public CustomNameColor load(@Nonnull UUID uuid) {
			try (Connection connection = CoreSettings.getInstance().getConnection()) {
                String sql = "SELECT * FROM dorveza_custom_name_color WHERE uuid = ?";

				try (PreparedStatement statement = connection.prepareStatement(sql)) {
					statement.setString(1, uuid.toString());
					ResultSet resultSet = statement.executeQuery();

					// default (N/A) values
					String name = null;
					Long timestamp = null;
                    boolean active = false;

					if (resultSet.next()) {
						name = resultSet.getString("name");
						// JDBC getLong returns 0 for an SQL NULL, so a stored null timestamp reads
						// as 0.
						timestamp = resultSet.getLong("timestamp");
                        active = resultSet.getBoolean("active");
					}
					return new CustomNameColor(uuid, name, timestamp, active);
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	});

	/**
	 * The lookup runs on the async scheduler and the result is discarded; its only effect is to
	 * warm the cache for later getCustomNameColor calls.
	 */
	public static void loadCustomNameColor(UUID uuid) {
		AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
			cache.getUnchecked(uuid);
		});
	}

	/**
	 * Never triggers a load: it returns null until loadCustomNameColor has completed or persist
	 * has run for this UUID.
	 */
	public static CustomNameColor getCustomNameColor(UUID uuid) {
		return cache.getIfPresent(uuid);
	}

	private UUID uuid;
	private String name;
	private Long timestamp;
	/**
	 * The default is true, so the three-argument constructor builds an active record; the
	 * four-argument form overrides it.
	 */
	private boolean active = true;

	public CustomNameColor(UUID uuid, String name, Long timestamp) {
		this.uuid = uuid;
		this.name = name;
		// A null timestamp is stored as 0 here, though setTimestamp can still assign null
		// afterwards.
		this.timestamp = (timestamp == null ? 0 : timestamp);
	}

	public CustomNameColor(UUID uuid, String name, Long timestamp, boolean active) {
		this(uuid, name, timestamp);
		this.active = active;
	}

	public static void invalidate(UUID uuid) {
		cache.invalidate(uuid);
	}

	public UUID getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * The cache entry is replaced synchronously, so readers see the new values before the database
	 * write finishes. The upsert overwrites name, timestamp and active on a duplicate key.
	 * Failures are thrown inside the async task, not to the caller.
	 */
	public void persist() {
		cache.put(uuid, this);
		AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
			try (Connection connection = CoreSettings.getInstance().getConnection()) {
                String sql = "INSERT INTO dorveza_custom_name_color (uuid, name, timestamp, active) VALUES (?, ?, ?, ?) " +
                        "ON DUPLICATE KEY UPDATE name = VALUES(name), timestamp = VALUES(timestamp), active = VALUES(active)";

				try (PreparedStatement statement = connection.prepareStatement(sql)) {
					statement.setString(1, uuid.toString());
					statement.setObject(2, name);
					statement.setObject(3, timestamp);
                    statement.setBoolean(4, active);
					statement.executeUpdate();
				}

			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		});
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
