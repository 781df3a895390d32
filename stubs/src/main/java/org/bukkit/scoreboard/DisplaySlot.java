/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the slots DorvezaCore names. */
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
