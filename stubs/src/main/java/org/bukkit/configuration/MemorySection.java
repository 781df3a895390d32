/* Stand-in for the Bukkit 1.12 API (no registry serves it): a configuration section kept in memory. Paths are
   dotted ("a.b.c"); a ConfigurationSection or Map set as a value becomes a nested section; values missing here
   fall back to the root's defaults. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();

    private final Configuration root;

    private final MemorySection parent;

    private final String name;

    protected MemorySection() {
        if (!(this instanceof Configuration))
            throw new IllegalStateException("Only a Configuration can be a root section");
        this.root = (Configuration) this;
        this.parent = null;
        this.name = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.parent = parent;
        this.name = name;
    }

    /** Path of this section from the root ("" for the root). */
    private String fullPath() {
        if (parent == null)
            return "";
        String above = parent.fullPath();
        return above.isEmpty() ? name : above + "." + name;
    }

    private String fullPath(String path) {
        String own = fullPath();
        return own.isEmpty() ? path : own + "." + path;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The section that holds the last key of the path; missing sections are created when asked, else null. */
    private MemorySection holder(String path, boolean create) {
        MemorySection section = this;
        int start = 0;
        int dot;
        // The separator is always '.' here; Bukkit takes it from the root's
        // options().pathSeparator().
        while ((dot = path.indexOf('.', start)) != -1) {
            String key = path.substring(start, dot);
            Object child = section.map.get(key);
            if (!(child instanceof MemorySection)) {
                if (!create)
                    return null;
                child = new MemorySection(section, key);
                section.map.put(key, child);
            }
            section = (MemorySection) child;
            start = dot + 1;
        }
        return section;
    }

    private Object defaultValue(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath(path));
    }

    /** The defaults' section at this section's path, when the root copies defaults in. */
    private ConfigurationSection copiedDefaults() {
        Configuration defaults = root.getDefaults();
        if (defaults == null || !root.options().copyDefaults())
            return null;
        String own = fullPath();
        if (own.isEmpty())
            return defaults;
        Object section = defaults.get(own, null);
        return section instanceof ConfigurationSection ? (ConfigurationSection) section : null;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        collect(values, "", deep);
        // Own values go in first and copied defaults after them, so default-only keys come last;
        // Bukkit puts the defaults in first, so their keys lead.
        ConfigurationSection defaults = copiedDefaults();
        if (defaults != null)
            for (Map.Entry<String, Object> entry : defaults.getValues(deep).entrySet())
                values.putIfAbsent(entry.getKey(), entry.getValue());
        return values;
    }

    private void collect(Map<String, Object> values, String prefix, boolean deep) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = prefix + entry.getKey();
            values.put(key, entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection)
                ((MemorySection) entry.getValue()).collect(values, key + ".", true);
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return root.options().copyDefaults() ? contains(path) : get(path, null) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, defaultValue(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty())
            return this;
        // A section that only the defaults hold is not created on the way; Bukkit's lookup creates
        // an empty one there, though it returns the same value.
        MemorySection section = holder(path, false);
        Object value = section == null ? null : section.map.get(lastKey(path));
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        if (path.isEmpty())
            throw new IllegalArgumentException("Cannot set a value at the empty path");
        String key = lastKey(path);
        MemorySection section = holder(path, value != null);
        if (section == null)
            return;
        // A Map or section value becomes a nested section here; Bukkit's set stores the value as
        // it is, so there a Map stays a Map and getConfigurationSection gives null for it.
        if (value == null)
            section.map.remove(key);
        else if (value instanceof ConfigurationSection)
            section.createSection(key, ((ConfigurationSection) value).getValues(false));
        else if (value instanceof Map)
            section.createSection(key, (Map<?, ?>) value);
        else
            section.map.put(key, value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        // An empty path is not rejected: the section goes under the empty key, where Bukkit
        // throws.
        MemorySection holder = holder(path, true);
        String key = lastKey(path);
        MemorySection section = new MemorySection(holder, key);
        holder.map.put(key, section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet())
            section.set(String.valueOf(entry.getKey()), entry.getValue());
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = defaultValue(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        Object def = defaultValue(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = defaultValue(path);
        return getBoolean(path, def instanceof Boolean && (Boolean) def);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public double getDouble(String path) {
        Object def = defaultValue(path);
        return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    @Override
    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    @Override
    public long getLong(String path) {
        Object def = defaultValue(path);
        return getLong(path, def instanceof Number ? ((Number) def).longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    @Override
    public boolean isLong(String path) {
        return get(path) instanceof Long;
    }

    @Override
    public List<?> getList(String path) {
        Object def = defaultValue(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object value = get(path, def);
        return value instanceof List ? (List<?>) value : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        // Any Number counts here, BigInteger included; Bukkit takes only the primitive wrappers.
        if (list != null)
            for (Object element : list)
                if (element instanceof String || element instanceof Number || element instanceof Boolean
                        || element instanceof Character)
                    result.add(String.valueOf(element));
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null)
            for (Object element : list) {
                if (element instanceof Number)
                    result.add(((Number) element).intValue());
                else if (element instanceof Character)
                    result.add((int) (Character) element);
                else if (element instanceof String)
                    try {
                        // Bukkit parses without trimming, so " 7 " is skipped there and gives 7
                        // here.
                        result.add(Integer.valueOf(((String) element).trim()));
                    } catch (NumberFormatException ignored) {
                        // not a number: skipped, as the real API does
                    }
            }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null)
            for (Object element : list)
                if (element instanceof Map)
                    result.add((Map<?, ?>) element);
        return result;
    }

    @Override
    public ItemStack getItemStack(String path, ItemStack def) {
        Object value = get(path, def);
        return value instanceof ItemStack ? (ItemStack) value : def;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null)
            return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
        // only the defaults have a section here: give it a real (empty) one whose missing values fall back to them
        return defaultValue(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }
}
