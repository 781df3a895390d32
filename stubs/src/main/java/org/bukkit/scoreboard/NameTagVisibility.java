/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the values DorvezaCore names. */
package org.bukkit.scoreboard;

public enum NameTagVisibility {
    ALWAYS,
    NEVER
}
