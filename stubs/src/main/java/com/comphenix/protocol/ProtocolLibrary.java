/* Stand-in for ProtocolLib (no registry serves it): only the members DorvezaCore calls. */
package com.comphenix.protocol;

public final class ProtocolLibrary {
    private static final StandInProtocolManager MANAGER = new StandInProtocolManager();

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        return MANAGER;
    }

    /** The stand-in server's handle on the same manager, to pass the packets it sends and receives. */
    public static StandInProtocolManager getStandInManager() {
        return MANAGER;
    }
}
