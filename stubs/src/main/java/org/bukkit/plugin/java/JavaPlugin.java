/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.HostLogHandler;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plugin's main class. Its config is config.yml in its data folder; its log prints as "[Name] message". */
public abstract class JavaPlugin implements Plugin {
    private static final Map<Class<?>, JavaPlugin> INSTANCES = new ConcurrentHashMap<>();

    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File configFile;
    private final Logger logger;
    private volatile boolean enabled;
    private FileConfiguration newConfig;

    public JavaPlugin() {
        Object[] init = JavaPluginLoader.pending();
        if (init != null) {
            server = (Server) init[0];
            description = (PluginDescriptionFile) init[1];
            dataFolder = (File) init[2];
        } else {
            // constructed directly (a stand-in plugin the host makes itself)
            server = Bukkit.getServer();
            // Bukkit throws IllegalStateException unless a plugin class loader loaded the class,
            // but this stub falls back to the global server, a made-up description and
            // plugins/<simple class name>.
            description = new PluginDescriptionFile(getClass().getSimpleName(), "1.0", getClass().getName());
            dataFolder = new File("plugins", description.getName());
        }
        configFile = new File(dataFolder, "config.yml");
        logger = HostLogHandler.logger(description.getName());
        INSTANCES.put(getClass(), this);
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // Gives the last instance constructed of exactly this class, while Bukkit asks the class's
        // plugin class loader.
        JavaPlugin plugin = INSTANCES.get(clazz);
        if (plugin == null) throw new IllegalArgumentException(clazz.getName() + " is not provided by a loaded plugin");
        return clazz.cast(plugin);
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    public void reloadConfig() {
        // Unlike Bukkit, no defaults are read from a config.yml inside the plugin jar.
        newConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** The command of this name (or alias) that this plugin's plugin.yml declares, else null. */
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase();
        PluginCommand command = server.getPluginCommand(alias);
        if (command == null || command.getPlugin() != this) {
            command = server.getPluginCommand(getName().toLowerCase() + ":" + alias);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return description.getName() + " v" + description.getVersion();
    }
}
