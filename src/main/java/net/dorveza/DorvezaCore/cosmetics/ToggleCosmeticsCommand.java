/*
 * Flips a player's join-cosmetics flag, which is stored in a Redis hash, and reports the new
 * state. After the player and permission checks, onCommand passes the Redis read and write to an
 * asynchronous task, which then calls CosmeticsListener.poison for the player.
 */
package net.dorveza.DorvezaCore.cosmetics;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

/**
 * Toggles the sender's join cosmetics on or off.
 */
public class ToggleCosmeticsCommand implements CommandExecutor {

    private final DorvezaCorePlugin plugin;

    public ToggleCosmeticsCommand(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Called when a player executes the toggle command.
     *
     * @param sender  The command's sender.
     * @param command The command.
     * @param label   The command's alias
     * @param args    The arguments provided.
     * @return Always true.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.players-only"));
            return true;
        }
        Player player = (Player) sender;

        // Holding any one of the three fireworks-on-join permissions is enough.
        if (!player.hasPermission("dorveza.core.fireworks-on-join.3")
                && !player.hasPermission("dorveza.core.fireworks-on-join.2")
                && !player.hasPermission("dorveza.core.fireworks-on-join.1") ) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return true;
        }


        new BukkitRunnable() {
            @Override
            public void run() {
                try (Jedis jedis = plugin.getJedis()) {
                    String toggle = jedis.hget("cosmetics-toggle", player.getUniqueId().toString());

                    // Only a stored value other than "1" switches cosmetics on; a missing field
                    // and "1" both lead to "0", so a player with no entry is switched off on first
                    // use.
                    if (toggle != null && !toggle.equalsIgnoreCase("1")) {
                        jedis.hset("cosmetics-toggle", player.getUniqueId().toString(), "1");
                        sender.sendMessage(CosmeticsComponent.tl("toggled-on"));
                    } else {
                        jedis.hset("cosmetics-toggle", player.getUniqueId().toString(), "0");
                        sender.sendMessage(CosmeticsComponent.tl("toggled-off"));
                    }
                    // Runs after either branch inside the try block, so it is skipped if a Redis
                    // call throws.
                    CosmeticsListener.poison(player.getUniqueId());
                }
            }
        }.runTaskAsynchronously(plugin);

        return true;
    }
}
