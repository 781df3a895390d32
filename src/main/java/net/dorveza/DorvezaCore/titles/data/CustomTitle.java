/*
 * Keeps each player's custom title, a prefix and suffix with a timestamp and an active flag,
 * loaded from the dorveza_custom_title table and cached by UUID. loadTitle fills the cache on the
 * async scheduler and, when the record is active, fires a PlayerChangeTitleEvent carrying its
 * suffix. getTitle returns only cached records, and persist updates the cache immediately before
 * writing the row in the background.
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
import net.dorveza.DorvezaCore.titles.util.PlayerChangeTitleEvent;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;

import org.bukkit.Bukkit;

public class CustomTitle {
	/**
	 * The cache is unbounded and has no expiry; entries leave only through invalidate. If no row
	 * exists, the loader still returns a record, with null prefix and suffix, timestamp 0 and
	 * active false, so getTitle is non-null after a load. SQL failures surface as unchecked
	 * exceptions.
	 */
	private static final LoadingCache<UUID, CustomTitle> cache = CacheBuilder.newBuilder().build(new CacheLoader<UUID, CustomTitle>() {
		@Override
        public CustomTitle load(@Nonnull UUID uuid) {
			try (Connection connection = CoreSettings.getInstance().getConnection()) {
                String sql = "SELECT * FROM dorveza_custom_title WHERE uuid = ?";

				try (PreparedStatement statement = connection.prepareStatement(sql)) {
					statement.setString(1, uuid.toString());
					ResultSet resultSet = statement.executeQuery();

					// default (N/A) values
					String prefix = null;
					String suffix = null;
					Long timestamp = null;
                    boolean active = false;

					if (resultSet.next()) {
						prefix = resultSet.getString("prefix");
						suffix = resultSet.getString("suffix");
						// getLong turns a NULL column into 0, matching the constructor's default
						// for a missing timestamp.
						timestamp = resultSet.getLong("timestamp");
                        active = resultSet.getBoolean("active");
					}
					return new CustomTitle(uuid, prefix, suffix, timestamp, active);
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	});

	/**
	 * The event is fired from the async task, not from the server's main thread, and only when the
	 * loaded record is active. An inactive or absent row fires nothing.
	 */
	public static void loadTitle(UUID uuid) {
		AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
			CustomTitle title = cache.getUnchecked(uuid);
			if (title.isActive()) {
                PlayerChangeTitleEvent titleEvent = new PlayerChangeTitleEvent(uuid, title.getSuffix());
                Bukkit.getServer().getPluginManager().callEvent(titleEvent);
			}
		});
	}

	/**
	 * Does not load on a miss; callers get null until loadTitle or persist has stored an entry for
	 * this UUID.
	 */
	public static CustomTitle getTitle(UUID uuid) {
		return cache.getIfPresent(uuid);
	}

	private UUID uuid;
	private String prefix;
    private String suffix;
	private Long timestamp;
	/**
	 * Starts true, so the four-argument constructor builds an active title unless the
	 * five-argument form sets otherwise.
	 */
	private boolean active = true;

	public CustomTitle(UUID uuid, String prefix, String suffix, Long timestamp) {
		this.uuid = uuid;
		this.prefix = prefix;
        this.suffix = suffix;
		this.timestamp = (timestamp == null ? 0 : timestamp);
	}

	public CustomTitle(UUID uuid, String prefix, String suffix, Long timestamp, boolean active) {
		this(uuid, prefix, suffix, timestamp);
		this.active = active;
	}

	public static void invalidate(UUID uuid) {
		cache.invalidate(uuid);
	}

	public UUID getUuid() {
		return uuid;
	}

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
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
	 * The cache is updated before the async insert, so the new values are visible at once. On a
	 * duplicate key, all four data columns are overwritten. No change event is fired here.
	 */
	public void persist() {
		cache.put(uuid, this);
		AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
			try (Connection connection = CoreSettings.getInstance().getConnection()) {
                String sql = "INSERT INTO dorveza_custom_title (uuid, prefix, suffix, timestamp, active) VALUES (?, ?, ?, ?, ?) " +
                        "ON DUPLICATE KEY UPDATE prefix = VALUES(prefix), suffix = VALUES(suffix), timestamp = VALUES(timestamp), active = VALUES(active)";

				try (PreparedStatement statement = connection.prepareStatement(sql)) {
					statement.setString(1, uuid.toString());
					statement.setObject(2, prefix);
                    statement.setObject(3, suffix);
					statement.setObject(4, timestamp);
                    statement.setBoolean(5, active);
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
