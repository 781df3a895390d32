/* Stand-in for FactionsUUID (no registry serves it): the players' faction data, kept in memory by UUID. */
package com.massivecraft.factions.zcore.persist;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.FPlayers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class MemoryFPlayers extends FPlayers {
    private final Map<UUID, FPlayer> players = new ConcurrentHashMap<>();

    @Override
    public FPlayer getByPlayer(Player player) {
        return players.computeIfAbsent(player.getUniqueId(), k -> new MemoryFPlayer());
    }
}
