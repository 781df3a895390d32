/*
 * Config builder bound to a plugin, with all behaviour taken from the API ConfigBuilder.
 */
package net.dorveza.DorvezaCore;

import org.bukkit.plugin.java.JavaPlugin;

public class ConfigBuilder extends net.dorveza.api.utility.ConfigBuilder {

    public ConfigBuilder(JavaPlugin plugin) {
        super(plugin);
    }
}
