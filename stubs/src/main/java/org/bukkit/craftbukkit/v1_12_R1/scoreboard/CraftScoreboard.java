/* Stand-in for CraftBukkit 1.12's scoreboard (no registry serves it): its objectives (with their scores and
 * display slots) and teams, with the 1.12 name limits. Every change locks the scoreboard. */
package org.bukkit.craftbukkit.v1_12_R1.scoreboard;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class CraftScoreboard implements Scoreboard {
    final Map<String, CraftObjective> objectives = new LinkedHashMap<>();
    final Map<DisplaySlot, CraftObjective> slots = new EnumMap<>(DisplaySlot.class);
    final Map<String, CraftTeam> teams = new LinkedHashMap<>();
    final Map<String, CraftTeam> entryTeams = new HashMap<>();

    static void check(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    @Override
    public synchronized Objective registerNewObjective(String name, String criteria) {
        check(name != null, "Objective name cannot be null");
        check(criteria != null, "Criteria cannot be null");
        check(name.length() <= 16, "The name '" + name + "' is longer than the limit of 16 characters");
        check(!objectives.containsKey(name), "An objective of name '" + name + "' already exists");
        // The criteria is only checked for null and is never passed on, whereas CraftBukkit looks
        // it up and keeps it for getCriteria.
        CraftObjective objective = new CraftObjective(this, name);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public synchronized Objective getObjective(String name) {
        check(name != null, "Name cannot be null");
        return objectives.get(name);
    }

    @Override
    public synchronized Objective getObjective(DisplaySlot slot) {
        check(slot != null, "Display slot cannot be null");
        return slots.get(slot);
    }

    @Override
    public synchronized void clearSlot(DisplaySlot slot) {
        check(slot != null, "Slot cannot be null");
        slots.remove(slot);
    }

    @Override
    public synchronized void resetScores(String entry) {
        check(entry != null, "Entry cannot be null");
        for (CraftObjective objective : objectives.values()) objective.scores.remove(entry);
    }

    @Override
    public synchronized Team getTeam(String teamName) {
        check(teamName != null, "Team name cannot be null");
        return teams.get(teamName);
    }

    @Override
    public synchronized Team registerNewTeam(String name) {
        check(name != null, "Team name cannot be null");
        check(name.length() <= 16, "Team name '" + name + "' is longer than the limit of 16 characters");
        check(!teams.containsKey(name), "Team name '" + name + "' is already in use");
        CraftTeam team = new CraftTeam(this, name);
        teams.put(name, team);
        return team;
    }

    @Override
    public synchronized Team getEntryTeam(String entry) {
        check(entry != null, "Entry cannot be null");
        return entryTeams.get(entry);
    }

    @Override
    public synchronized Set<Team> getTeams() {
        // This returns a mutable copy, where CraftBukkit returns an immutable set.
        return new HashSet<Team>(teams.values());
    }
}
