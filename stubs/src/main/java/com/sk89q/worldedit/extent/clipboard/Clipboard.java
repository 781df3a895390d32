/* Stand-in for WorldEdit 6 (no registry serves it): a copied region of blocks and the point it was copied from. */
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.Vector;

public interface Clipboard {
    Vector getOrigin();

    Vector getMinimumPoint();

    Vector getMaximumPoint();

    /** The block at a position inside the region, as a legacy material name ("STONE"). */
    String getBlock(Vector position);
}
