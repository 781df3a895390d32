/* Stand-in for the network's shop plugin (no registry serves it): the shop's entries by key, e.g.
 * "item:POTION:16421", kept in memory; the shop's configuration (or the stand-in server) adds them. */
package net.dorveza.skycadeshop.shop;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class Shop {
    private final Map<String, Shoppable> entries = new ConcurrentHashMap<>();

    public Optional<Shoppable> get(String key) {
        return Optional.ofNullable(entries.get(key.toLowerCase()));
    }

    public void add(String key, Shoppable shoppable) {
        entries.put(key.toLowerCase(), shoppable);
    }
}
