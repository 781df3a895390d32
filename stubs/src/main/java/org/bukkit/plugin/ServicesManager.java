/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    void unregisterAll(Plugin plugin);
}
