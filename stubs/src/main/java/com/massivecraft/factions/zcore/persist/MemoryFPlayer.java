/* Stand-in for FactionsUUID (no registry serves it): a player's faction (none until one is set). */
package com.massivecraft.factions.zcore.persist;

import com.massivecraft.factions.FPlayer;
import com.massivecraft.factions.Faction;

public class MemoryFPlayer implements FPlayer {
    private Faction faction;

    @Override
    public boolean hasFaction() {
        return faction != null;
    }

    @Override
    public Faction getFaction() {
        return faction;
    }

    @Override
    public void setFaction(Faction faction) {
        this.faction = faction;
    }
}
