/* Stand-in for the network's FactionsUUID fork (no registry serves it): a faction with its points in memory. */
package com.massivecraft.factions.zcore.persist;

import com.massivecraft.factions.Faction;

import java.util.EnumMap;
import java.util.Map;

public class MemoryFaction implements Faction {
    private final Map<PointsType, Double> points = new EnumMap<>(PointsType.class);

    @Override
    public double getPoints(PointsType type) {
        return points.getOrDefault(type, 0D);
    }

    public void setPoints(PointsType type, double value) {
        points.put(type, value);
    }
}
