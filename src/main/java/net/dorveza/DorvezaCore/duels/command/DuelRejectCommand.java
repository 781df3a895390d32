/*
 * Rejects a duel request for the calling player by publishing duelrej|requester|receiver on the
 * DuelsCore Redis channel from an asynchronous task, where the receiver is the player's UUID.
 */
package net.dorveza.DorvezaCore.duels.command;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.Messages;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

@NoConsole
public class DuelRejectCommand extends DorvezaCommand {

    private final DorvezaCorePlugin plugin;

    public DuelRejectCommand(final DorvezaCorePlugin plugin) {
        super("duelreject");
        this.plugin = plugin;
    }

    @Override
    public void onCommand(final CommandSender sender, final String[] args) {
        // Without a requester argument the command does nothing and sends no message.
        if (args == null || args.length < 1) return;
        final String requesterId = args[0];
        final String receiver = ((Player) sender).getUniqueId().toString();

        new BukkitRunnable() {
            @Override
            public void run() {
                try (Jedis j = plugin.getJedis()) {
                    j.publish("DuelsCore", "duelrej|" + requesterId + "|" + receiver);
                }
            }
        }.runTaskAsynchronously(plugin);

        // Sent right away on the calling thread, before the publish has necessarily happened.
        Messages.DONE_REJECT.msg(sender);
    }
}
