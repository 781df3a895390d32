/* Stand-in for the Bukkit 1.12 API (no registry serves it): a part the stand-in server runs plugins with. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/** The plugins of the server by name, their enabling (plugin.yml commands go to the command map first), and the
 * events: registerEvents puts each @EventHandler method in the HandlerList of its event class; callEvent runs the
 * handlers in priority order. */
public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final SimpleCommandMap commandMap;
    private final JavaPluginLoader loader = new JavaPluginLoader();
    private final Map<String, Plugin> plugins = Collections.synchronizedMap(new LinkedHashMap<String, Plugin>());

    public SimplePluginManager(Server server, SimpleCommandMap commandMap) {
        this.server = server;
        this.commandMap = commandMap;
    }

    /** Constructs the plugin's main class (a JavaPlugin) with its description and data folder, and adds it. */
    public JavaPlugin loadPlugin(PluginDescriptionFile description, java.io.File dataFolder)
            throws ReflectiveOperationException {
        JavaPlugin plugin = loader.loadPlugin(server, description, dataFolder);
        plugins.put(description.getName().toLowerCase(), plugin);
        return plugin;
    }

    public Plugin[] getPlugins() {
        synchronized (plugins) {
            return plugins.values().toArray(new Plugin[0]);
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        // The name is lower-cased here, so lookups ignore case, while Bukkit's plugin lookup is
        // case-sensitive.
        return plugins.get(name.toLowerCase());
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        commandMap.registerAll(plugin.getDescription().getName(), PluginCommandYamlParser.parse(plugin));
        try {
            loader.enablePlugin(plugin);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            loader.disablePlugin(plugin);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        // Unlike Bukkit, this stub does not unregister the plugin's message channels on disable.
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        for (Method method : handlerMethods(listener.getClass())) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            Class<?> eventClass = method.getParameterTypes()[0];
            handlerList(eventClass).register(new RegisteredListener(listener, method, annotation.priority(), plugin,
                    annotation.ignoreCancelled()));
        }
    }

    private static List<Method> handlerMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        // Every superclass's declared methods are scanned, including private ones, while Bukkit
        // takes the listener class's public methods and its own declared ones.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isBridge() || method.isSynthetic()) continue;
                if (method.getAnnotation(EventHandler.class) == null) continue;
                // A bad handler signature throws here, while Bukkit logs it as severe and skips
                // the method.
                if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    throw new IllegalArgumentException(type.getName() + " attempted to register an invalid EventHandler"
                            + " method signature \"" + method.toGenericString() + "\"");
                }
                methods.add(method);
            }
        }
        return methods;
    }

    /** The HandlerList of the nearest class, from the event class up, that declares a static getHandlerList(). */
    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not get the handler list of " + c.getName(), e);
            }
        }
        // Bukkit throws IllegalPluginAccessException in this case rather than
        // IllegalArgumentException.
        throw new IllegalArgumentException("Unable to find handler list for event " + eventClass.getName()
                + ". Static getHandlerList method required!");
    }

    @Override
    public void callEvent(Event event) throws IllegalStateException {
        if (event.isAsynchronous()) {
            if (Thread.holdsLock(this)) {
                throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from inside synchronized code.");
            }
            if (server.isPrimaryThread()) {
                throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from primary server thread.");
            }
            fire(event);
        } else {
            synchronized (this) {
                fire(event);
            }
        }
    }

    private void fire(Event event) {
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (Throwable t) {
                registration.getPlugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + registration.getPlugin().getName(), t);
            }
        }
    }
}
