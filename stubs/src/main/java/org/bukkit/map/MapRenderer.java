/* Stand-in for the Bukkit 1.12 API (no registry serves it): what draws a map's picture for a player. */
package org.bukkit.map;

import org.bukkit.entity.Player;

public abstract class MapRenderer {
    public abstract void render(MapView map, MapCanvas canvas, Player player);
}
