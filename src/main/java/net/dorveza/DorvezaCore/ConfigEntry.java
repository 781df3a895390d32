/*
 * Setting entry keyed by category and name with a default value, with all behaviour taken from the
 * API ConfigEntry.
 */
package net.dorveza.DorvezaCore;

public class ConfigEntry<T> extends net.dorveza.api.data.ConfigEntry<T> {

    public ConfigEntry(String category, String name, T defaultValue) {
        super(category, name, defaultValue);
    }
}
