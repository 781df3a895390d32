/* Stand-in for ProtocolLib (no registry serves it): only the packet types DorvezaCore names. */
package com.comphenix.protocol;

public class PacketType {
    private final String name;
    private final boolean server;

    private PacketType(String name, boolean server) {
        this.name = name;
        this.server = server;
    }

    @Override
    public String toString() {
        return (server ? "Play.Server." : "Play.Client.") + name;
    }

    /**
     * Only these seven types exist in this stub, unlike ProtocolLib, which defines a constant for
     * every protocol packet.
     */
    public static class Play {
        public static class Server {
            public static final PacketType SPAWN_ENTITY = new PacketType("SPAWN_ENTITY", true);
            public static final PacketType WORLD_EVENT = new PacketType("WORLD_EVENT", true);
            public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA", true);
            public static final PacketType SET_SLOT = new PacketType("SET_SLOT", true);
            public static final PacketType WINDOW_ITEMS = new PacketType("WINDOW_ITEMS", true);
        }

        public static class Client {
            public static final PacketType TAB_COMPLETE = new PacketType("TAB_COMPLETE", false);
            public static final PacketType BLOCK_DIG = new PacketType("BLOCK_DIG", false);
        }
    }
}
