/* Stand-in for FactionsUUID (no registry serves it): only the members DorvezaCore calls. */
package com.massivecraft.factions;

import com.massivecraft.factions.zcore.persist.MemoryFPlayers;

import org.bukkit.entity.Player;

public abstract class FPlayers {
    private static final FPlayers INSTANCE = new MemoryFPlayers();

    public static FPlayers getInstance() {
        return INSTANCE;
    }

    public abstract FPlayer getByPlayer(Player player);
}
