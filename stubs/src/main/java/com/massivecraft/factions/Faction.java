/* Stand-in for the network's FactionsUUID fork (no registry serves it): only the members DorvezaCore calls. Its
 * point types are not named by DorvezaCore, so the stand-in has none (a faction's points sum to 0). */
package com.massivecraft.factions;

public interface Faction {
    double getPoints(PointsType type);

    enum PointsType {
    }
}
