/* Stand-in for the Bukkit 1.12 API (no registry serves it): options of a configuration (whether defaults are copied in). */
package org.bukkit.configuration;

public class ConfigurationOptions {

    private boolean copyDefaults;

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
