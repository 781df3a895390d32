/*
 * Keeps the registered setting entries and fills them from the database. start loads them once on
 * the calling thread, then reloads them on a repeating asynchronous timer until stop.
 * registerSetting loads new entries right away once started. Each value read is converted to the
 * type of the entry's default before it is stored under this instance.
 */
package net.dorveza.DorvezaCore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import net.dorveza.api.data.ConfigEntry;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds the registered settings, read from the settings table: a row per category and name, with a value for
 * one instance (Scope) or for all ('global'); the row of this instance wins over the global one.
 */
public class CoreSettingsImpl extends CoreSettings {

    private final String instance;

    private final String season;

    /**
     * Reload period in seconds; it must be set before start is called, because it is unboxed
     * there.
     */
    private final Integer updateSeconds;

    /**
     * A copy-on-write list, so the timer thread can iterate the entries while registerSetting adds
     * new ones from another thread.
     */
    private final List<ConfigEntry<?>> entries = new CopyOnWriteArrayList<>();

    /**
     * Volatile, so registerSetting sees a start or stop made on another thread.
     */
    private volatile boolean started = false;

    /**
     * Null until start is called; stop cancels it if present.
     */
    private BukkitTask updateTask;

    public CoreSettingsImpl(String instance, String season, Integer updateSeconds) {
        this.instance = instance;
        this.season = season;
        this.updateSeconds = updateSeconds;
    }

    @Override
    public String getThisInstance() {
        return instance;
    }

    @Override
    public String getSeason() {
        return season;
    }

    @Override
    public void registerSetting(ConfigEntry<?>... entries) {
        // Entries registered before start only wait in the list; the first reload in start loads
        // them.
        this.entries.addAll(Arrays.asList(entries));
        if (started)
            load(Arrays.asList(entries));
    }

    @Override
    public void start() {
        // Set before the first reload, so an entry registered during that load is loaded on its
        // own too.
        started = true;
        reload();
        // The scheduler counts 20 ticks per second, so 60 seconds gives a delay and period of 1200
        // ticks.
        long period = updateSeconds * 20L;
        updateTask = Bukkit.getScheduler().runTaskTimerAsynchronously(DorvezaCorePlugin.getInstance(), this::reload, period, period);
    }

    @Override
    public void stop() {
        // Later registrations are no longer loaded at once; the values already loaded are kept.
        started = false;
        if (updateTask != null)
            updateTask.cancel();
    }

    @Override
    public void reload() {
        load(entries);
    }

    private String getTableName() {
        return DorvezaCorePlugin.getInstance().getConfig().getString("database.table-name", "dorveza_coresettings");
    }

    private void load(List<ConfigEntry<?>> entries) {
        String sql = "SELECT * FROM " + getTableName() + " WHERE Category = ? AND Name = ? AND (Scope = ? OR Scope = 'global') ORDER BY Scope = 'global' DESC";
        try (Connection connection = getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (ConfigEntry<?> entry : entries) {
                statement.setString(1, entry.getCategory());
                statement.setString(2, entry.getName());
                statement.setString(3, instance);
                // Values are cleared before the query, so a setting whose rows were deleted holds
                // no value after the reload. If a query fails, the loop ends and the entries after
                // it keep their earlier values.
                entry.removeValues();
                try (ResultSet resultSet = statement.executeQuery()) {
                    // the global row comes first, so the row of this instance replaces it
                    while (resultSet.next())
                        setValue(entry, resultSet.getString("Value"));
                }
            }
        } catch (SQLException e) {
            DorvezaCorePlugin.getInstance().getLogger().log(Level.WARNING, "Couldn't load the settings", e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void setValue(ConfigEntry<T> entry, String value) {
        // The default value decides the type; for example, a default of 5 turns the row " 12 "
        // into the Integer 12.
        Object def = entry.getDefaultValue();
        Object typed;
        try {
            // Numbers are trimmed before parsing. Boolean parsing never fails: "true" in any case
            // gives true, and any other text gives false. Any other default type keeps the raw
            // string untrimmed.
            if (def instanceof Integer) typed = Integer.parseInt(value.trim());
            else if (def instanceof Long) typed = Long.parseLong(value.trim());
            else if (def instanceof Double) typed = Double.parseDouble(value.trim());
            else if (def instanceof Boolean) typed = Boolean.parseBoolean(value.trim());
            else typed = value;
        } catch (NumberFormatException e) {
            // An unparsable row is skipped, so a bad value in this instance's row leaves the
            // global value already set in place.
            DorvezaCorePlugin.getInstance().getLogger().warning("Invalid value '" + value + "' for setting "
                    + entry.getCategory() + "." + entry.getName());
            return;
        }
        // Both global and instance rows are stored under this instance's name; the last row read
        // wins.
        entry.setValue(instance, (T) typed);
    }
}
