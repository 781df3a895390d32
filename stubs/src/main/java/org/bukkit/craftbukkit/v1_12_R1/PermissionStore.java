/* Stand-in (host, not part of Bukkit): the stand-in server's permission store, by player name (case-insensitive):
 * ops, permission nodes and groups. Read by CraftPlayer and by the Vault and LuckPerms stand-ins; set by the
 * console lines `op`, `perm` and `group`. A group membership also counts as the node `group.<name>`. */
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PermissionStore {
    private static final Set<String> OPS = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<String, Boolean>> NODES = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> GROUPS = new ConcurrentHashMap<>();

    private PermissionStore() {
    }

    private static String key(String name) {
        return name.toLowerCase();
    }

    public static boolean isOp(String name) {
        return OPS.contains(key(name));
    }

    public static void setOp(String name, boolean op) {
        if (op) OPS.add(key(name));
        else OPS.remove(key(name));
    }

    /** The value set for this node, or for a wildcard covering it (`*`, `a.b.*`); null when none is set. */
    public static Boolean get(String name, String node) {
        Map<String, Boolean> nodes = NODES.get(key(name));
        if (nodes == null) return null;
        String lower = node.toLowerCase();
        Boolean value = nodes.get(lower);
        if (value != null) return value;
        String prefix = lower;
        while (prefix.contains(".")) {
            prefix = prefix.substring(0, prefix.lastIndexOf('.'));
            value = nodes.get(prefix + ".*");
            if (value != null) return value;
        }
        return nodes.get("*");
    }

    public static void set(String name, String node, Boolean value) {
        Map<String, Boolean> nodes = NODES.computeIfAbsent(key(name), k -> new ConcurrentHashMap<>());
        if (value == null) nodes.remove(node.toLowerCase());
        else nodes.put(node.toLowerCase(), value);
    }

    public static Map<String, Boolean> nodes(String name) {
        return NODES.getOrDefault(key(name), new ConcurrentHashMap<>());
    }

    public static List<String> groups(String name) {
        return new ArrayList<>(GROUPS.getOrDefault(key(name), new ArrayList<>()));
    }

    public static void addGroup(String name, String group) {
        List<String> groups = GROUPS.computeIfAbsent(key(name), k -> new ArrayList<>());
        if (!groups.contains(group.toLowerCase())) groups.add(group.toLowerCase());
        set(name, "group." + group, true);
    }

    public static void clear() {
        OPS.clear();
        NODES.clear();
        GROUPS.clear();
    }
}
