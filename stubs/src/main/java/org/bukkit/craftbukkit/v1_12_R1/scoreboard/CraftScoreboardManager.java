/* Stand-in for CraftBukkit 1.12's scoreboard manager (no registry serves it): the server's main scoreboard, which
 * players start with, and new empty scoreboards. The host creates one (new CraftScoreboardManager()) and returns it
 * from Server.getScoreboardManager(). */
package org.bukkit.craftbukkit.v1_12_R1.scoreboard;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class CraftScoreboardManager implements ScoreboardManager {
    private final CraftScoreboard mainScoreboard = new CraftScoreboard();

    @Override
    public Scoreboard getMainScoreboard() {
        return mainScoreboard;
    }

    @Override
    public Scoreboard getNewScoreboard() {
        return new CraftScoreboard();
    }
}
