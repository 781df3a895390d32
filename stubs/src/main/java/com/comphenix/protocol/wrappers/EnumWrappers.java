/* Stand-in for ProtocolLib (no registry serves it): only the enum wrappers DorvezaCore names. */
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {
    private EnumWrappers() {
    }

    public enum PlayerDigType {
        START_DESTROY_BLOCK,
        STOP_DESTROY_BLOCK
    }
}
