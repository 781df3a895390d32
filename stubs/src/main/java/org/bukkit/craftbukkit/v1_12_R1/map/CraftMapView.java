/* Stand-in for CraftBukkit 1.12's map view (no registry serves it): a map with its id and renderers. The host
 * makes one for Bukkit.createMap(world) (new CraftMapView(world), ids counting up from 0); render(player) is
 * what Player.sendMap does: the renderers draw, in order, onto a fresh canvas. */
package org.bukkit.craftbukkit.v1_12_R1.map;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

public class CraftMapView implements MapView {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final short id = (short) NEXT_ID.getAndIncrement();
    private final World world;
    private final List<MapRenderer> renderers = new CopyOnWriteArrayList<>();

    public CraftMapView(World world) {
        this.world = world;
    }

    @Override
    public short getId() {
        return id;
    }

    public World getWorld() {
        return world;
    }

    /** A copy: callers may remove renderers while going through it. */
    @Override
    public List<MapRenderer> getRenderers() {
        return new ArrayList<>(renderers);
    }

    @Override
    public void addRenderer(MapRenderer renderer) {
        if (!renderers.contains(renderer)) renderers.add(renderer);
    }

    @Override
    public boolean removeRenderer(MapRenderer renderer) {
        return renderers.remove(renderer);
    }

    public CraftMapCanvas render(Player player) {
        CraftMapCanvas canvas = new CraftMapCanvas();
        for (MapRenderer renderer : renderers) renderer.render(this, canvas, player);
        return canvas;
    }
}
