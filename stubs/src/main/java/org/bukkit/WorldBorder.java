/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls, and the
 * getters that show what was set. */
package org.bukkit;

public interface WorldBorder {
    Location getCenter();

    void setCenter(double x, double z);

    double getSize();

    void setSize(double newSize);
}
