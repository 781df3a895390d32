/* Stand-in for Vault's permission API (no registry serves it): only the members DorvezaCore calls. */
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {
    public abstract String getPrimaryGroup(Player player);
}
