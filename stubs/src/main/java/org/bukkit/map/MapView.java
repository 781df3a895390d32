/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls
 * (implemented by org.bukkit.craftbukkit.v1_12_R1.map.CraftMapView). */
package org.bukkit.map;

import java.util.List;

public interface MapView {
    short getId();

    List<MapRenderer> getRenderers();

    void addRenderer(MapRenderer renderer);

    boolean removeRenderer(MapRenderer renderer);
}
