/* Stand-in for FactionsUUID (no registry serves it): only the members DorvezaCore calls, plus setFaction. */
package com.massivecraft.factions;

public interface FPlayer {
    boolean hasFaction();

    Faction getFaction();

    void setFaction(Faction faction);
}
