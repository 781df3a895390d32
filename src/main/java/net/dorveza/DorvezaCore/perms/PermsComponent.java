/*
 * Grants temporary permission nodes that are stored in a database table and applied through
 * LuckPerms as transient permissions. A console-only command inserts a row for a player UUID under
 * this server's instance, and optionally under the current season. If the player is online, the
 * node is applied at once. On each pre-login, every row matching the UUID, the instance, and
 * either a null or the current season is read, and its node is applied again, because LuckPerms
 * does not save transient nodes. Both paths use givePerm, which loads the LuckPerms user if needed
 * before adding the node.
 */
package net.dorveza.DorvezaCore.perms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.Node;
import me.lucko.luckperms.api.User;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PermsComponent extends Component implements CommandExecutor, Listener {

    public PermsComponent(DorvezaCorePlugin plugin) {
        super("perms", plugin, true);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        getPlugin().getCommand("addtempperm").setExecutor(this);

        getPlugin().getServer().getPluginManager().registerEvents(this, getPlugin());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any sender that is not the console is ignored silently. Returning true suppresses the
        // usage message.
        if (!(sender instanceof ConsoleCommandSender))
            return true;

        if (args == null || args.length < 2)
            return true;

        // A malformed UUID makes fromString throw here, on the calling thread, before any database
        // work starts.
        UUID uuid = UUID.fromString(args[0]);
        String perm = args[1];
        // The season is used only when a third argument parses as "true", ignoring case. Without
        // it the row has no Season, so the login query matches it in every season.
        final boolean useSeason = args.length > 2 && Boolean.parseBoolean(args[2]);

        // The insert runs off the main thread so the database round trip does not stall the
        // server.
        new BukkitRunnable() { @Override public void run() {
            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                String sql = useSeason ? "INSERT INTO dorveza_temp_perms (UUID, PermissionNode, Instance, Season) VALUES (?, ?, ?, ?)"
                        : "INSERT INTO dorveza_temp_perms (UUID, PermissionNode, Instance) VALUES (?, ?, ?)";
                try (PreparedStatement prep = connection.prepareStatement(sql)) {
                    prep.setString(1, uuid.toString());
                    prep.setString(2, perm);
                    prep.setString(3, CoreSettings.getInstance().getThisInstance());
                    if (useSeason) {
                        prep.setString(4, CoreSettings.getInstance().getSeason());
                    }
                    prep.executeUpdate();

                    // The confirmation is sent only after executeUpdate returns without an
                    // exception.
                    sender.sendMessage("GIVEN TEMP " + perm + " TO " + uuid.toString());

                    // A player who is already online has passed pre-login, so the node is applied
                    // now instead of waiting for the next login.
                    Player player = Bukkit.getPlayer(uuid);
                    if (player != null) {
                        if (!givePerm(uuid, perm)) {
                            getPlugin().getLogger().warning(
                                    "Couldn't set permission node '" + perm + "' for " + player.getName());
                        }
                    }
                }
            } catch (SQLException e) {
                // SQL failures are rethrown unchecked inside the async task, and the sender gets
                // no message.
                throw new RuntimeException(e);
            }
        }}.runTaskAsynchronously(getPlugin());

        return true;
    }

    /**
     * LOWEST priority runs this before other handlers. Because the event is asynchronous, the
     * blocking query and the user load in givePerm do not hold up the main thread.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onAsyncPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            // For example, with current season "S2", rows whose Season is NULL or "S2" match, and
            // a row for "S1" is skipped.
            String sql = "SELECT * FROM dorveza_temp_perms WHERE UUID = ? AND Instance = ? AND (Season IS NULL OR Season = ?)";
            try (PreparedStatement prep = connection.prepareStatement(sql)) {
                prep.setString(1, event.getUniqueId().toString());
                prep.setString(2, CoreSettings.getInstance().getThisInstance());
                prep.setString(3, CoreSettings.getInstance().getSeason());

                ResultSet resultSet = prep.executeQuery();
                while (resultSet.next()) {
                    String perm = resultSet.getString("PermissionNode");

                    // The result is ignored here, so a node that fails to apply during login is
                    // not logged.
                    givePerm(event.getUniqueId(), perm);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private boolean givePerm(UUID uuid, String perm) {
        // The API is empty when LuckPerms is not available. The method then reports failure
        // instead of throwing.
        LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);
        if (api == null)
            return false;

        if (!api.isUserLoaded(uuid)) {
            try {
                // get() blocks until the user is loaded from storage, so getUser below can find
                // it.
                api.getStorage().loadUser(uuid).get();
            } catch (InterruptedException | ExecutionException e) {
                return false;
            }
        }

        User user = api.getUser(uuid);
        if (user == null)
            return false;

        Node node = api.getNodeFactory().newBuilder(perm).setValue(true).build();
        boolean success = user.setTransientPermission(node).wasSuccess();
        // The cached data is refreshed so permission checks see the new node immediately.
        user.refreshCachedData();
        return success;
    }
}
