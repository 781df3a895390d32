/* Stand-in for WorldEdit 6 (no registry serves it): a player's selection world and clipboard. */
package com.sk89q.worldedit;

import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private World selectionWorld;
    private ClipboardHolder clipboard;

    public World getSelectionWorld() {
        return selectionWorld;
    }

    public void setSelectionWorld(World world) {
        this.selectionWorld = world;
    }

    public ClipboardHolder getClipboard() throws EmptyClipboardException {
        if (clipboard == null) throw new EmptyClipboardException();
        return clipboard;
    }

    public void setClipboard(ClipboardHolder clipboard) {
        this.clipboard = clipboard;
    }
}
