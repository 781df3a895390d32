/* Stand-in for WorldEdit 6 (no registry serves it): a clipboard keeping its blocks in memory; unset blocks are air. */
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.Vector;

import java.util.HashMap;
import java.util.Map;

public class BlockArrayClipboard implements Clipboard {
    private final Vector min;
    private final Vector max;
    private final Vector origin;
    private final Map<String, String> blocks = new HashMap<>();

    public BlockArrayClipboard(Vector min, Vector max, Vector origin) {
        this.min = min;
        this.max = max;
        this.origin = origin;
    }

    @Override
    public Vector getOrigin() {
        return origin;
    }

    @Override
    public Vector getMinimumPoint() {
        return min;
    }

    @Override
    public Vector getMaximumPoint() {
        return max;
    }

    @Override
    public String getBlock(Vector position) {
        String block = blocks.get(key(position));
        return block == null ? "AIR" : block;
    }

    /**
     * This stores any position, even outside min..max, unlike WorldEdit 6, which rejects those and
     * returns false.
     */
    public void setBlock(Vector position, String block) {
        blocks.put(key(position), block);
    }

    private static String key(Vector position) {
        return position.getBlockX() + "," + position.getBlockY() + "," + position.getBlockZ();
    }
}
