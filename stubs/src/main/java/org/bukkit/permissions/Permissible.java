/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);

    boolean hasPermission(Permission perm);
}
