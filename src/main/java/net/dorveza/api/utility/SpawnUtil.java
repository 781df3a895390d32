/*
 * Singleton hook for spawn lookup. getInstance returns null until setInstance is called, and
 * implementations decide the spawn Location.
 */
package net.dorveza.api.utility;

import org.bukkit.Location;

/**
 * Utility methods for spawn points.
 */
public abstract class SpawnUtil {

    private static SpawnUtil instance;

    public static SpawnUtil getInstance() {
        return instance;
    }

    public static void setInstance(SpawnUtil instance) {
        SpawnUtil.instance = instance;
    }

    public abstract Location getSpawn();

}
