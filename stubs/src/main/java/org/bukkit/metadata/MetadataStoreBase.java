/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.metadata;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/** Metadata of subjects, keyed by disambiguate(subject, key) then by owning plugin. DorvezaCore's cleaners reach
 * the field metadataMap by reflection; nothing in this stand-in writes metadata. */
public abstract class MetadataStoreBase<T> {
    private final Map<String, Map<Plugin, MetadataValue>> metadataMap = new HashMap<>();

    protected abstract String disambiguate(T subject, String metadataKey);
}
