/*
 * Accepts a duel by publishing "duelacc|<requester>|<receiver UUID>" on the DuelsCore Redis
 * channel, then confirms to the player.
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
public class DuelAcceptCommand extends DorvezaCommand {

    private final DorvezaCorePlugin plugin;

    public DuelAcceptCommand(DorvezaCorePlugin plugin) {
        super("duelaccept");
        this.plugin = plugin;
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // With no argument the command does nothing and shows no usage.
        if (args != null && args.length >= 1) {
            final String requesterId = args[0];
            // The receiver id is read on the calling thread, so the async task only handles
            // strings.
            final String receiver = ((Player) sender).getUniqueId().toString();
            // The publish runs off the main thread, and try-with-resources closes the Jedis handle
            // afterwards.
            new BukkitRunnable() {
                @Override
                public void run() {
                    try (Jedis jedis = plugin.getJedis()) {
                        // The requester id is sent exactly as typed, with no check here.
                        jedis.publish("DuelsCore", "duelacc|" + requesterId + "|" + receiver);
                    }
                }
            }.runTaskAsynchronously(plugin);
            // The confirmation is sent at once, without waiting for the async publish.
            Messages.DONE_ACCEPT.msg(sender);
        }
    }
}
