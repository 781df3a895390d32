/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.metadata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.plugin.Plugin;

/** Metadata of subjects, keyed by disambiguate(subject, key) then by owning plugin. DorvezaCore's cleaners reach
 * the field metadataMap by reflection; the host's `metadata` console line writes and lists it. */
public abstract class MetadataStoreBase<T> {
    private final Map<String, Map<Plugin, MetadataValue>> metadataMap = new HashMap<>();

    protected abstract String disambiguate(T subject, String metadataKey);

    public synchronized void setMetadata(T subject, String metadataKey, MetadataValue newMetadataValue) {
        Map<Plugin, MetadataValue> entry = metadataMap.get(disambiguate(subject, metadataKey));
        if (entry == null) {
            entry = new HashMap<>();
            metadataMap.put(disambiguate(subject, metadataKey), entry);
        }
        entry.put(newMetadataValue.getOwningPlugin(), newMetadataValue);
    }

    /** Host bookkeeping (not Bukkit): the keys (subject:key) that hold metadata now. */
    public synchronized Set<String> keys() {
        return new TreeSet<>(metadataMap.keySet());
    }
}
