/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.event;

/** Handlers run in this order (LOWEST first, MONITOR last). */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
