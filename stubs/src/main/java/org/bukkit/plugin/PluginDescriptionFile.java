/* Stand-in for the Bukkit 1.12 API (no registry serves it): a part the stand-in server runs plugins with. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plugin's plugin.yml: name, main class, version and commands. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml().load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map)) throw new InvalidDescriptionException(null, "plugin.yml is not a map");
        Map<String, Object> map = (Map<String, Object>) loaded;
        // Bukkit also rejects a name containing characters other than letters, digits, spaces,
        // underscores, dots and hyphens; this stub does not.
        if (map.get("name") == null) throw new InvalidDescriptionException(null, "name is not defined");
        if (map.get("main") == null) throw new InvalidDescriptionException(null, "main is not defined");
        name = map.get("name").toString();
        main = map.get("main").toString();
        // A missing version gives an empty string here, where Bukkit throws
        // InvalidDescriptionException.
        version = map.get("version") == null ? "" : map.get("version").toString();
        Object section = map.get("commands");
        if (section instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) section).entrySet()) {
                Map<String, Object> data = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map) data.putAll((Map<String, Object>) entry.getValue());
                commands.put(entry.getKey(), data);
            }
        }
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
