/* Stand-in (not part of the LuckPerms API, which is the real package): the provider the LuckPerms 4 plugin would
 * register, backed by the stand-in server's PermissionStore. The API's large interfaces are implemented with
 * java.lang.reflect.Proxy; only the methods DorvezaCore calls are handled, the others throw
 * UnsupportedOperationException. A user is known when the server knows the player's name (online, seen before,
 * or loaded with loadUser at login); their own nodes are the store's nodes, the primary group is their first
 * group, else "default"; group weights are set with setGroupWeight. */
package me.lucko.luckperms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.lucko.luckperms.api.Contexts;
import me.lucko.luckperms.api.DataMutateResult;
import me.lucko.luckperms.api.Group;
import me.lucko.luckperms.api.LocalizedNode;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.Node;
import me.lucko.luckperms.api.NodeFactory;
import me.lucko.luckperms.api.Storage;
import me.lucko.luckperms.api.Tristate;
import me.lucko.luckperms.api.User;
import me.lucko.luckperms.api.caching.PermissionData;
import me.lucko.luckperms.api.caching.UserData;
import me.lucko.luckperms.api.context.ContextManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_12_R1.PermissionStore;
import org.bukkit.entity.Player;

public final class LuckPermsStandIn {
    private static final Map<UUID, String> NAMES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> WEIGHTS = new ConcurrentHashMap<>();
    private static final Comparator<Node> NODE_ORDER = Comparator.comparing(Node::getPermission, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(Node::getValue);

    private LuckPermsStandIn() {
    }

    /** Makes LuckPerms.getApi() answer, as the LuckPerms plugin does when it enables; returns the API to register
     *  with the services manager too. */
    public static LuckPermsApi register() {
        LuckPermsApi api = proxy(LuckPermsApi.class, new ApiHandler());
        LuckPerms.registerProvider(api);
        return api;
    }

    /** Loads a user's data as the LuckPerms plugin does when a player logs in (before AsyncPlayerPreLoginEvent). */
    public static void loadUser(UUID uuid, String name) {
        NAMES.put(uuid, name);
    }

    public static void setGroupWeight(String group, int weight) {
        WEIGHTS.put(group.toLowerCase(), weight);
    }

    private static String nameOf(UUID uuid) {
        String name = NAMES.get(uuid);
        if (name != null) return name;
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) return online.getName();
        OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
        return offline == null ? null : offline.getName();
    }

    private static User user(UUID uuid) {
        String name = nameOf(uuid);
        return name == null ? null : proxy(User.class, new UserHandler(uuid, name));
    }

    private static Node node(String permission, boolean value) {
        return proxy(LocalizedNode.class, new NodeHandler(permission, value));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(LuckPermsStandIn.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** Answers equals/hashCode/toString from a key, and the other calls by "name/argument count". */
    private abstract static class Handler implements InvocationHandler {
        static final Object UNHANDLED = new Object();

        abstract Object key();

        abstract Object call(String method, Object[] args);

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            Object[] a = args == null ? new Object[0] : args;
            String name = method.getName();
            if (name.equals("equals") && a.length == 1) {
                if (a[0] == null || !Proxy.isProxyClass(a[0].getClass())) return false;
                InvocationHandler other = Proxy.getInvocationHandler(a[0]);
                return other.getClass() == getClass() && key().equals(((Handler) other).key());
            }
            if (name.equals("hashCode") && a.length == 0) return key().hashCode();
            if (name.equals("toString") && a.length == 0) return getClass().getSimpleName().replace("Handler", "") + "(" + key() + ")";
            Object result = call(name + "/" + a.length, a);
            if (result == UNHANDLED) {
                throw new UnsupportedOperationException("LuckPerms stand-in: " + method.getDeclaringClass().getSimpleName()
                        + "." + name + " is not implemented");
            }
            return result;
        }
    }

    private static final class ApiHandler extends Handler {
        private final Storage storage = proxy(Storage.class, new StorageHandler());
        private final NodeFactory nodeFactory = proxy(NodeFactory.class, new NodeFactoryHandler());
        private final ContextManager contextManager = proxy(ContextManager.class, new ContextManagerHandler());

        @Override
        Object key() {
            return "api";
        }

        @Override
        Object call(String method, Object[] a) {
            switch (method) {
                case "getUser/1":
                    return a[0] instanceof UUID ? user((UUID) a[0]) : UNHANDLED;
                case "isUserLoaded/1":
                    return nameOf((UUID) a[0]) != null;
                case "getGroup/1":
                    // Gives a group for any non-null name. LuckPerms's getGroup gives null for a
                    // group that is not loaded.
                    return a[0] == null ? null : proxy(Group.class, new GroupHandler(((String) a[0]).toLowerCase()));
                case "getStorage/0":
                    return storage;
                case "getNodeFactory/0":
                    return nodeFactory;
                case "getContextManager/0":
                    return contextManager;
                default:
                    return UNHANDLED;
            }
        }
    }

    private static final class StorageHandler extends Handler {
        @Override
        Object key() {
            return "storage";
        }

        @Override
        Object call(String method, Object[] a) {
            // Completes at once and loads nothing. LuckPerms reads the user from its storage
            // before the future completes.
            if (method.startsWith("loadUser/")) return CompletableFuture.completedFuture(nameOf((UUID) a[0]) != null);
            return UNHANDLED;
        }
    }

    private static final class ContextManagerHandler extends Handler {
        @Override
        Object key() {
            return "contextManager";
        }

        @Override
        Object call(String method, Object[] a) {
            if (method.equals("lookupApplicableContexts/1")) {
                // as in LuckPerms: a user's current contexts are only known while the player is online
                UUID uuid = ((User) a[0]).getUuid();
                return Bukkit.getPlayer(uuid) == null ? Optional.empty() : Optional.of(Contexts.global());
            }
            return UNHANDLED;
        }
    }

    private static final class NodeFactoryHandler extends Handler {
        @Override
        Object key() {
            return "nodeFactory";
        }

        @Override
        Object call(String method, Object[] a) {
            if (method.equals("newBuilder/1")) {
                return proxy(Node.Builder.class, new NodeBuilderHandler((String) a[0]));
            }
            return UNHANDLED;
        }
    }

    private static final class NodeBuilderHandler extends Handler {
        private final String permission;
        private boolean value = true;

        NodeBuilderHandler(String permission) {
            this.permission = permission;
        }

        @Override
        Object key() {
            return permission;
        }

        @Override
        Object call(String method, Object[] a) {
            switch (method) {
                case "setValue/1":
                    value = (Boolean) a[0];
                    return proxy(Node.Builder.class, this);
                case "build/0":
                    return node(permission, value);
                default:
                    return UNHANDLED;
            }
        }
    }

    private static final class NodeHandler extends Handler {
        private final String permission;
        private final boolean value;

        NodeHandler(String permission, boolean value) {
            this.permission = permission;
            this.value = value;
        }

        @Override
        Object key() {
            return permission.toLowerCase() + "=" + value;
        }

        @Override
        Object call(String method, Object[] a) {
            switch (method) {
                case "getPermission/0":
                    return permission;
                case "getValue/0":
                    return value;
                default:
                    return UNHANDLED;
            }
        }
    }

    private static final class UserHandler extends Handler {
        private final UUID uuid;
        private final String name;

        UserHandler(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        @Override
        Object key() {
            return uuid;
        }

        @Override
        Object call(String method, Object[] a) {
            switch (method) {
                case "getUuid/0":
                    return uuid;
                case "getPrimaryGroup/0": {
                    List<String> groups = PermissionStore.groups(name);
                    return groups.isEmpty() ? "default" : groups.get(0);
                }
                case "hasPermission/1": {
                    // the value of the user's own node with this permission
                    Node node = (Node) a[0];
                    return Tristate.fromNullableBoolean(PermissionStore.nodes(name).get(node.getPermission().toLowerCase()));
                }
                case "inheritsPermission/1": {
                    // the value the user ends up with for this permission (own node or a wildcard covering it)
                    Node node = (Node) a[0];
                    return Tristate.fromNullableBoolean(PermissionStore.get(name, node.getPermission()));
                }
                // Gives only the user's own nodes, sorted by permission. LuckPerms's getAllNodes
                // also resolves and includes the nodes the user inherits from groups.
                case "getAllNodes/0": {
                    SortedSet<LocalizedNode> nodes = new TreeSet<>(NODE_ORDER);
                    for (Map.Entry<String, Boolean> entry : PermissionStore.nodes(name).entrySet()) {
                        nodes.add((LocalizedNode) node(entry.getKey(), entry.getValue()));
                    }
                    return nodes;
                }
                // Writes the node into the store among the user's own nodes, so hasPermission and
                // getAllNodes see it afterwards. LuckPerms keeps transient nodes apart from the
                // user's normal nodes, checks them through hasTransientPermission, and drops them
                // when the user is unloaded.
                case "setTransientPermission/1": {
                    Node node = (Node) a[0];
                    Boolean own = PermissionStore.nodes(name).get(node.getPermission().toLowerCase());
                    if (own != null && own == node.getValue()) return DataMutateResult.ALREADY_HAS;
                    PermissionStore.set(name, node.getPermission(), node.getValue());
                    return DataMutateResult.SUCCESS;
                }
                case "refreshCachedData/0":
                    return CompletableFuture.completedFuture(null);
                case "getCachedData/0":
                    return proxy(UserData.class, new UserDataHandler(name));
                default:
                    return UNHANDLED;
            }
        }
    }

    private static final class UserDataHandler extends Handler {
        private final String name;

        UserDataHandler(String name) {
            this.name = name;
        }

        @Override
        Object key() {
            return name;
        }

        @Override
        Object call(String method, Object[] a) {
            if (method.equals("getPermissionData/1")) return proxy(PermissionData.class, new PermissionDataHandler(name));
            return UNHANDLED;
        }
    }

    private static final class PermissionDataHandler extends Handler {
        private final String name;

        PermissionDataHandler(String name) {
            this.name = name;
        }

        @Override
        Object key() {
            return name;
        }

        @Override
        Object call(String method, Object[] a) {
            if (method.equals("getPermissionValue/1")) {
                return Tristate.fromNullableBoolean(PermissionStore.get(name, (String) a[0]));
            }
            return UNHANDLED;
        }
    }

    private static final class GroupHandler extends Handler {
        private final String name;

        GroupHandler(String name) {
            this.name = name;
        }

        @Override
        Object key() {
            return name;
        }

        @Override
        Object call(String method, Object[] a) {
            switch (method) {
                case "getFriendlyName/0":
                    return name;
                case "getWeight/0": {
                    Integer weight = WEIGHTS.get(name);
                    return weight == null ? OptionalInt.empty() : OptionalInt.of(weight);
                }
                default:
                    return UNHANDLED;
            }
        }
    }
}
