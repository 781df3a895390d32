/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit;

public enum Statistic {
    DAMAGE_DEALT,
    DAMAGE_TAKEN,
    DEATHS,
    PLAYER_KILLS,
    WALK_ONE_CM,
    JUMP
}
