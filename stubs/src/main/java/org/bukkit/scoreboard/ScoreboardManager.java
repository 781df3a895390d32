/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls, and the main
 * scoreboard players start with (implemented by org.bukkit.craftbukkit.v1_12_R1.scoreboard.CraftScoreboardManager). */
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();

    Scoreboard getNewScoreboard();
}
