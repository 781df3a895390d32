/* Stand-in for CraftBukkit 1.12's objective (no registry serves it): an objective of a CraftScoreboard holding
 * its scores by entry; once unregistered it refuses use, as in Bukkit. */
package org.bukkit.craftbukkit.v1_12_R1.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;

public class CraftObjective implements Objective {
    final CraftScoreboard board;
    final Map<String, Integer> scores = new LinkedHashMap<>();
    private final String name;
    private String displayName;
    private boolean registered = true;

    CraftObjective(CraftScoreboard board, String name) {
        this.board = board;
        this.name = name;
        this.displayName = name;
    }

    void checkState() {
        if (!registered) throw new IllegalStateException("Unregistered scoreboard component");
    }

    @Override
    public String getName() {
        synchronized (board) {
            checkState();
            return name;
        }
    }

    @Override
    public String getDisplayName() {
        synchronized (board) {
            checkState();
            return displayName;
        }
    }

    @Override
    public void setDisplayName(String displayName) {
        CraftScoreboard.check(displayName != null, "Display name cannot be null");
        CraftScoreboard.check(displayName.length() <= 32,
                "Display name '" + displayName + "' is longer than the limit of 32 characters");
        synchronized (board) {
            checkState();
            this.displayName = displayName;
        }
    }

    @Override
    public DisplaySlot getDisplaySlot() {
        synchronized (board) {
            checkState();
            for (Map.Entry<DisplaySlot, CraftObjective> entry : board.slots.entrySet()) {
                if (entry.getValue() == this) return entry.getKey();
            }
            return null;
        }
    }

    /** Shows this objective in the slot (taking it from any other objective), or in no slot when null. */
    @Override
    public void setDisplaySlot(DisplaySlot slot) {
        synchronized (board) {
            checkState();
            board.slots.values().remove(this);
            if (slot != null) board.slots.put(slot, this);
        }
    }

    @Override
    public Score getScore(String entry) {
        CraftScoreboard.check(entry != null, "Entry cannot be null");
        CraftScoreboard.check(entry.length() <= 40, "Score '" + entry + "' is longer than the limit of 40 characters");
        synchronized (board) {
            checkState();
            return new CraftScore(this, entry);
        }
    }

    @Override
    public void unregister() {
        synchronized (board) {
            checkState();
            board.objectives.remove(name);
            board.slots.values().remove(this);
            registered = false;
        }
    }

    /** The scores set, by entry, in the order they were first set (what a sidebar shows). */
    public Map<String, Integer> getScores() {
        synchronized (board) {
            checkState();
            return new LinkedHashMap<>(scores);
        }
    }
}
