/*
 * Records a purchase from the console. The command takes a player UUID and the purchase text, then
 * inserts a row on an asynchronous task holding the UUID, the text, this instance's name and the
 * current time. Any sender other than the console is refused with the access-denied message. The
 * result, or the failure, is reported back to the sender from that task.
 */
package net.dorveza.DorvezaCore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Level;

import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Records a purchase for a player (run by the console, as /addtempperm is).
 */
public class AddPurchaseCommand extends DorvezaCommand {

    /**
     * Used to log failures and as the owner of the asynchronous task.
     */
    private final DorvezaCorePlugin plugin;

    /**
     * Name of the table the purchase rows are inserted into, given by whoever creates the command.
     */
    private final String table;

    public AddPurchaseCommand(DorvezaCorePlugin plugin, String table) {
        super("addpurchase", "Records a purchase.");
        this.plugin = plugin;
        this.table = table;
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // Only the console may record purchases; players and command blocks get the access-denied
        // message.
        if (!(sender instanceof ConsoleCommandSender)) {
            Localization.Global.ACCESS_DENIED.msg(sender);
            return;
        }

        UUID uuid;
        try {
            // At least two arguments are required: with just one, the empty string fails UUID
            // parsing, so "/addpurchase <uuid>" also ends in the usage message.
            uuid = UUID.fromString(args.length > 1 ? args[0] : "");
        } catch (IllegalArgumentException e) {
            sender.sendMessage(ChatColor.RED + "Usage: /addpurchase <uuid> <purchase...>");
            return;
        }
        // Everything after the UUID is joined with single spaces, so the arguments "<uuid> VIP
        // rank" store the purchase "VIP rank".
        String purchase = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // The insert runs off the main thread so a slow database does not stall the server tick.
        new BukkitRunnable() {
            @Override
            public void run() {
                try (Connection connection = CoreSettings.getInstance().getConnection();
                     PreparedStatement statement = connection.prepareStatement(
                             "INSERT INTO " + table + " (UUID, Purchase, Instance, Time) VALUES (?, ?, ?, ?)")) {
                    statement.setString(1, uuid.toString());
                    statement.setString(2, purchase);
                    statement.setString(3, CoreSettings.getInstance().getThisInstance());
                    // The stored time is when the row is inserted, not a time taken from the
                    // command.
                    statement.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                    statement.executeUpdate();
                    sender.sendMessage("Recorded purchase '" + purchase + "' for " + uuid);
                } catch (SQLException e) {
                    // A failed insert is logged with its stack trace and reported to the sender;
                    // nothing is retried.
                    plugin.getLogger().log(Level.WARNING, "Couldn't record the purchase", e);
                    sender.sendMessage(ChatColor.RED + "Couldn't record the purchase.");
                }
            }
        }.runTaskAsynchronously(plugin);
    }
}
