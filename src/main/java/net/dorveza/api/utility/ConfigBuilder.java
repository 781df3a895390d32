/*
 * Loads a YAML file and fills in any missing default keys. The result is written back, so the file
 * on disk gains new defaults while keeping existing values.
 */
package net.dorveza.api.utility;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigBuilder {

    private final JavaPlugin plugin;

    public ConfigBuilder(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public YamlConfiguration updateConfig(File file, Map<String, Object> defaultsMap) {
        YamlConfiguration defaults = new YamlConfiguration();

        for (Map.Entry<String, Object> entry : defaultsMap.entrySet())
            defaults.set(entry.getKey(), entry.getValue());

        YamlConfiguration out = defaults;

        try {
            if (file.exists()) {
                YamlConfiguration loaded = new YamlConfiguration();
                loaded.load(file);
                out = loaded;

                // Example: defaults {a: 1, b: 2} and a file holding a: 5 give a: 5, b: 2, which is
                // then saved.
                for (Map.Entry<String, Object> entry : defaultsMap.entrySet())
                    if (out.get(entry.getKey(), null) == null)
                        out.set(entry.getKey(), entry.getValue());

                out.save(file);
            } else
                defaults.save(file);
        } catch (IOException | InvalidConfigurationException e) {
            // If loading fails, out still refers to the defaults; if only the save fails, the
            // merged values are returned.
            plugin.getLogger().log(Level.SEVERE, "Couldn't load file '" + file.getName() + "'. Falling back to default.", e);
        }

        return out;
    }

}
