/* Stand-in for the Bukkit 1.12 API (no registry serves it): a part the stand-in server runs plugins with. */
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
