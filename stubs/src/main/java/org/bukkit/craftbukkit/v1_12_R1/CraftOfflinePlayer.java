/* Stand-in for CraftBukkit 1.12 (host implementation, no registry serves it): a player known by name and UUID
 * who may be offline; online state and "played before" come from the server's records. */
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final UUID uuid;
    private final String name;

    CraftOfflinePlayer(CraftServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uuid) != null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return server.hasPlayedBefore(uuid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "CraftOfflinePlayer{name=" + name + "}";
    }
}
