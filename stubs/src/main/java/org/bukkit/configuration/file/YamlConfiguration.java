/* Stand-in for the Bukkit 1.12 API (no registry serves it): a configuration kept as YAML (via snakeyaml). Maps
   become nested sections; a map with the "==" key is a ConfigurationSerializable, written and read back as such. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOG = Logger.getLogger(YamlConfiguration.class.getName());

    @Override
    public String saveToString() {
        Map<Object, Object> values = plainMap(getValues(false));
        if (values.isEmpty())
            return "";
        // The indent is fixed at 2 and unicode always allowed; Bukkit takes the indent from
        // options().indent() and writes options().header() before the values.
        DumperOptions options = new DumperOptions();
        options.setIndent(2);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        return new Yaml(options).dump(values);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            // Leading comment lines are not read into options().header() here, as Bukkit does.
            input = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (input != null && !(input instanceof Map))
            throw new InvalidConfigurationException("The top level of the YAML is not a map", null);
        Map<String, Object> values = new LinkedHashMap<>();
        if (input != null)
            try {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) input).entrySet())
                    values.put(String.valueOf(entry.getKey()), revive(entry.getValue()));
            } catch (IllegalArgumentException e) {
                throw new InvalidConfigurationException(e.getMessage(), e);
            }
        map.clear();
        for (Map.Entry<String, Object> entry : values.entrySet())
            set(entry.getKey(), entry.getValue());
    }

    /** Turns the maps carrying "==" back into objects, innermost first. */
    private static Object revive(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                result.put(String.valueOf(entry.getKey()), revive(entry.getValue()));
            return result.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)
                    ? ConfigurationSerialization.deserializeObject(result) : result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object element : (List<?>) value)
                result.add(revive(element));
            return result;
        }
        return value;
    }

    /** Sections and serializable objects as plain maps (the latter with their "==" alias), for snakeyaml. */
    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection)
            return plainMap(((ConfigurationSection) value).getValues(false));
        if (value instanceof ConfigurationSerializable) {
            Map<Object, Object> result = new LinkedHashMap<>();
            result.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(value.getClass()));
            result.putAll(plainMap(((ConfigurationSerializable) value).serialize()));
            return result;
        }
        if (value instanceof Map)
            return plainMap((Map<?, ?>) value);
        if (value instanceof Collection) {
            List<Object> result = new ArrayList<>();
            for (Object element : (Collection<?>) value)
                result.add(plain(element));
            return result;
        }
        return value;
    }

    private static Map<Object, Object> plainMap(Map<?, ?> values) {
        Map<Object, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : values.entrySet())
            result.put(entry.getKey(), plain(entry.getValue()));
        return result;
    }

    /** Reads the file; a missing or unreadable file gives an empty configuration (the latter is logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // no file yet: empty
        } catch (IOException | InvalidConfigurationException e) {
            LOG.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            LOG.log(Level.SEVERE, "Cannot load configuration from the stream", e);
        }
        return config;
    }
}
