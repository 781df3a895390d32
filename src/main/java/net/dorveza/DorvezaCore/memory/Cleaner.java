/*
 * Base type for version-specific routines that prune stale entity metadata.
 */
package net.dorveza.DorvezaCore.memory;

public abstract class Cleaner {

    public abstract void runCleanup();

}
