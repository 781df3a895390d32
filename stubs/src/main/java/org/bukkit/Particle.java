/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the particles DorvezaCore names. */
package org.bukkit;

public enum Particle {
    VILLAGER_HAPPY
}
