/* Stand-in (not part of Vault): the permission provider the stand-in server registers for Permission, backed by
 * the server's PermissionStore. A player's primary group is the first group given, else "default". */
package net.milkbowl.vault.permission;

import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.PermissionStore;
import org.bukkit.entity.Player;

public class PermissionStandIn extends Permission {
    public static final PermissionStandIn INSTANCE = new PermissionStandIn();

    @Override
    public String getPrimaryGroup(Player player) {
        List<String> groups = PermissionStore.groups(player.getName());
        return groups.isEmpty() ? "default" : groups.get(0);
    }
}
