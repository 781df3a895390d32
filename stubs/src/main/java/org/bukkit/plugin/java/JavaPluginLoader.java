/* Stand-in for the Bukkit 1.12 API (no registry serves it): a part the stand-in server runs plugins with. */
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Constructs plugin main classes (handing them their server, description and data folder) and switches them
 * on and off. */
public final class JavaPluginLoader {
    private static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    public JavaPlugin loadPlugin(Server server, PluginDescriptionFile description, File dataFolder)
            throws ReflectiveOperationException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) classLoader = JavaPluginLoader.class.getClassLoader();
        Class<?> main = Class.forName(description.getMain(), true, classLoader);
        if (!JavaPlugin.class.isAssignableFrom(main)) {
            throw new ClassCastException("main class '" + description.getMain() + "' does not extend JavaPlugin");
        }
        PENDING.set(new Object[]{server, description, dataFolder});
        try {
            return (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }

    /** What loadPlugin hands the JavaPlugin being constructed: server, description, data folder (or null). */
    static Object[] pending() {
        return PENDING.get();
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin) ((JavaPlugin) plugin).setEnabled(true);
        else plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin) ((JavaPlugin) plugin).setEnabled(false);
        else plugin.onDisable();
    }
}
