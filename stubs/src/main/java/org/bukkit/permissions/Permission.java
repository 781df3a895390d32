/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.permissions;

public class Permission {
    /** The default of a node that nothing declares (as on a Bukkit server: operators have it). */
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;

    private final String name;
    private final PermissionDefault defaultValue;

    public Permission(String name, PermissionDefault defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }
}
