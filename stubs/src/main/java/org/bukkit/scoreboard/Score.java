/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.scoreboard;

public interface Score {
    String getEntry();

    int getScore() throws IllegalStateException;

    void setScore(int score) throws IllegalStateException;

    boolean isScoreSet() throws IllegalStateException;
}
