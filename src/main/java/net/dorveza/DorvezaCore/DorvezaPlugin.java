/*
 * Base plugin that gathers config defaults, writes and reloads config.yml with them, and registers
 * listeners against itself.
 */
package net.dorveza.DorvezaCore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class DorvezaPlugin extends JavaPlugin {

    private final Map<String, Object> configDefaults = new HashMap<>();

    public void setConfigDefaults(Map<String, Object> defaults) {
        // Defaults are merged, so a later call overrides earlier values for the same key; they
        // must be set before loadDefaultConfig to be written.
        configDefaults.putAll(defaults);
    }

    /**
     * Writes config.yml with the defaults for the keys it lacks, then loads it.
     */
    public void loadDefaultConfig() {
        // The data folder is created so config.yml can be written on first start.
        getDataFolder().mkdirs();
        new ConfigBuilder(this).updateConfig(new File(getDataFolder(), "config.yml"), configDefaults);
        // Reloaded so getConfig returns the file as just updated, defaults included.
        reloadConfig();
    }

    public void registerListeners(Listener... listeners) {
        for (Listener listener : listeners)
            getServer().getPluginManager().registerEvents(listener, this);
    }
}
