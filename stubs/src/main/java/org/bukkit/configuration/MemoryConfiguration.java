/* Stand-in for the Bukkit 1.12 API (no registry serves it): a root configuration in memory, with its defaults. */
package org.bukkit.configuration;

import java.util.Map;

public class MemoryConfiguration extends MemorySection implements Configuration {

    private Configuration defaults;

    private final ConfigurationOptions options = new ConfigurationOptions();

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null)
            defaults = new MemoryConfiguration();
        defaults.set(path, value);
    }

    @Override
    public void addDefaults(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet())
            addDefault(entry.getKey(), entry.getValue());
    }

    @Override
    public void setDefaults(Configuration defaults) {
        // A null is stored here and drops the defaults; Bukkit rejects a null argument.
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public ConfigurationOptions options() {
        return options;
    }
}
