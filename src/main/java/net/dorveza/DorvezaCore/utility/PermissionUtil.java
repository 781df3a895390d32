/*
 * Checks whether a player holds a permission node through the LuckPerms API, loading the user from
 * storage first when they are not already loaded.
 */
package net.dorveza.DorvezaCore.utility;

import java.util.UUID;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.Node;
import me.lucko.luckperms.api.User;

public class PermissionUtil {
    public static boolean hasPermission(UUID uuid, String node) {
        LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);

        // Throws when LuckPerms is not available, rather than returning false.
        if (api == null) throw new UnsupportedOperationException();

        User user = api.getUser(uuid);
        if (user == null) {
            // join blocks the calling thread until the storage load has finished.
            api.getStorage().loadUser(uuid).join();
            user = api.getUser(uuid);
        }

        if (user == null) return false;

        Node n = api.getNodeFactory().newBuilder(node).setValue(true).build();

        // True when the node is set true directly on the user or reaches them through inheritance.
        return user.hasPermission(n).asBoolean() || user.inheritsPermission(n).asBoolean();
    }
}
