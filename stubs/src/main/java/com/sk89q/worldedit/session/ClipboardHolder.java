/* Stand-in for WorldEdit 6 (no registry serves it): holds a session's clipboard. */
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.clipboard.Clipboard;

public class ClipboardHolder {
    private final Clipboard clipboard;

    public ClipboardHolder(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    public Clipboard getClipboard() {
        return clipboard;
    }
}
