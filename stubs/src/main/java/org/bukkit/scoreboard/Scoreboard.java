/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria) throws IllegalArgumentException;

    Objective getObjective(String name) throws IllegalArgumentException;

    Objective getObjective(DisplaySlot slot) throws IllegalArgumentException;

    void clearSlot(DisplaySlot slot) throws IllegalArgumentException;

    void resetScores(String entry) throws IllegalArgumentException;

    Team getTeam(String teamName) throws IllegalArgumentException;

    Team registerNewTeam(String name) throws IllegalArgumentException;

    Team getEntryTeam(String entry) throws IllegalArgumentException;

    Set<Team> getTeams();
}
