/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The handlers registered for one event class (and the subclasses that share its list), kept in priority order. */
public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> handlers = new ArrayList<>();
    private volatile RegisteredListener[] baked = new RegisteredListener[0];

    public HandlerList() {
        ALL.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        int at = handlers.size();
        while (at > 0 && handlers.get(at - 1).getPriority().ordinal() > listener.getPriority().ordinal()) at--;
        handlers.add(at, listener);
        baked = handlers.toArray(new RegisteredListener[0]);
    }

    public synchronized void unregister(Listener listener) {
        if (handlers.removeIf(r -> r.getListener() == listener)) baked = handlers.toArray(new RegisteredListener[0]);
    }

    public synchronized void unregister(Plugin plugin) {
        if (handlers.removeIf(r -> r.getPlugin() == plugin)) baked = handlers.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return baked;
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL) list.unregister(listener);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) list.unregister(plugin);
    }
}
