/* Stand-in for WorldEdit 6 (no registry serves it): only the format DorvezaCore names. */
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.IOException;
import java.io.OutputStream;

public enum ClipboardFormat {
    SCHEMATIC;

    public ClipboardWriter getWriter(OutputStream outputStream) throws IOException {
        return new SchematicWriter(outputStream);
    }
}
