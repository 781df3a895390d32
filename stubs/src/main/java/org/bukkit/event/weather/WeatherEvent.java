/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.Event;

/** An event about a world's weather. */
public abstract class WeatherEvent extends Event {
    protected World world;

    public WeatherEvent(World where) {
        this.world = where;
    }

    public final World getWorld() {
        return world;
    }
}
