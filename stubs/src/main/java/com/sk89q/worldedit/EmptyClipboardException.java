/* Stand-in for WorldEdit 6 (no registry serves it): thrown when a session has no clipboard. */
package com.sk89q.worldedit;

public class EmptyClipboardException extends Exception {
}
