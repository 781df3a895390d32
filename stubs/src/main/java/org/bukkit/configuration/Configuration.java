/* Stand-in for the Bukkit 1.12 API (no registry serves it): a root configuration section that may have defaults. */
package org.bukkit.configuration;

import java.util.Map;

public interface Configuration extends ConfigurationSection {

    void addDefault(String path, Object value);

    void addDefaults(Map<String, Object> defaults);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
