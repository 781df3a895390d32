/*
 * Flips a player's cosmetics flag, stored as 1 or 0 in a Redis hash keyed by UUID, for players
 * holding any of the three fireworks-on-join permission levels. The read and the write run in an
 * async task, after which CosmeticsListener.poison is called with the player's UUID.
 */
package net.dorveza.DorvezaCore.cosmetics.command;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.cosmetics.CosmeticsComponent;
import net.dorveza.DorvezaCore.cosmetics.CosmeticsListener;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

public class ToggleCosmeticsCommand implements CommandExecutor {

    private final DorvezaCorePlugin plugin;

    public ToggleCosmeticsCommand(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.players-only"));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("dorveza.core.fireworks-on-join.3") && !player.hasPermission("dorveza.core.fireworks-on-join.2") && !player.hasPermission("dorveza.core.fireworks-on-join.1")) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return true;
        }

        new BukkitRunnable() {
            @Override
            public void run() {
                try (Jedis jedis = plugin.getJedis()) {
                    String toggle = jedis.hget("cosmetics-toggle", player.getUniqueId().toString());
                    
                    // Only a stored value other than 1 switches the flag to 1. Both a missing
                    // field and a 1 switch it to 0, so a player with no stored value is first told
                    // cosmetics were toggled off.
                    if (toggle != null && !toggle.equalsIgnoreCase("1")) {
                        jedis.hset("cosmetics-toggle", player.getUniqueId().toString(), "1");
                        sender.sendMessage(CosmeticsComponent.tl("toggled-on"));
                    } else {
                        jedis.hset("cosmetics-toggle", player.getUniqueId().toString(), "0");
                        sender.sendMessage(CosmeticsComponent.tl("toggled-off"));
                    }
                    CosmeticsListener.poison(player.getUniqueId());
                }
            }
        }.runTaskAsynchronously(plugin);

        return true;
    }
}
