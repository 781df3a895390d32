/* Stand-in for CraftBukkit 1.12's score (no registry serves it): one entry's score in a CraftObjective. */
package org.bukkit.craftbukkit.v1_12_R1.scoreboard;

import org.bukkit.scoreboard.Score;

public class CraftScore implements Score {
    private final CraftObjective objective;
    private final String entry;

    CraftScore(CraftObjective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    @Override
    public String getEntry() {
        return entry;
    }

    /** The score, 0 while none is set. */
    @Override
    public int getScore() {
        synchronized (objective.board) {
            objective.checkState();
            Integer score = objective.scores.get(entry);
            return score == null ? 0 : score;
        }
    }

    @Override
    public void setScore(int score) {
        synchronized (objective.board) {
            objective.checkState();
            objective.scores.put(entry, score);
        }
    }

    @Override
    public boolean isScoreSet() {
        synchronized (objective.board) {
            objective.checkState();
            return objective.scores.containsKey(entry);
        }
    }
}
