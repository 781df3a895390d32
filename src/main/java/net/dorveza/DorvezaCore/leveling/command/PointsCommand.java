/*
 * Reads or changes a player's leveling experience through a give, take, set or bal subcommand.
 * onCommand checks only the argument count and does all other work on an asynchronous task. That
 * task resolves the name to a UUID from the online players or, failing that, from the Redis
 * uuidCache hash, loads LevelingData for that UUID, parses an optional amount and applies the
 * subcommand. Each failure ends the task with a plain message to the sender.
 */
package net.dorveza.DorvezaCore.leveling.command;

import java.util.UUID;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.leveling.data.LevelingData;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

public class PointsCommand implements CommandExecutor {

    private final DorvezaCorePlugin plugin;

    public PointsCommand(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * args[0] is the subcommand, args[1] the player name and args[2] the optional amount; true is
     * always returned, so Bukkit never prints its own usage text.
     */
    public boolean onCommand(final CommandSender sender, Command command, String label, final String[] args) {
        // the player name is read from args[1]
        if (args == null || args.length < 2) {
            sender.sendMessage("i couldn't be bother to write a help text, soz --sam");
            return true;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                Player player = Bukkit.getPlayer(args[1]);
                UUID uuid;
                if (player != null) {
                    uuid = player.getUniqueId();
                } else {
                    try (Jedis jedis = plugin.getJedis()) {
                        // The hash is keyed by the lowercased name, so lookups for offline players
                        // ignore case; a missing key ends the task.
                        String uuidCache = jedis.hget("uuidCache", args[1].toLowerCase());
                        if (uuidCache == null) {
                            sender.sendMessage("failed to load data for player");
                            return;
                        }
                        // UUID.fromString throws IllegalArgumentException if the stored value is
                        // not a valid UUID.
                        uuid = UUID.fromString(uuidCache);
                    }
                }
                LevelingData.Data data = LevelingData.getData(uuid);
                if (data == null) {
                    sender.sendMessage("failed to load data for player");
                } else {
                    Integer points = null;
                    // The amount is parsed before the subcommand is looked at, so even bal prints
                    // the usage message when args[2] is present but not a number, as in "bal Steve
                    // x".
                    if (args.length >= 3) {
                        try {
                            points = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage("i couldn't be bother to write a help text, soz --sam");
                            return;
                        }
                    }
                    // Any unrecognised subcommand falls through to the same branch as bal and
                    // prints the experience; give, take and set return early with the usage
                    // message if no amount was given.
                    switch (args[0].toLowerCase()) {
                        case "give":
                            if (points == null) {
                                sender.sendMessage("i couldn't be bother to write a help text, soz --sam");
                                return;
                            }
                            data.setExperience(data.getExperience() + points);
                            sender.sendMessage("Done!");
                            break;
                        case "take":
                            if (points == null) {
                                sender.sendMessage("i couldn't be bother to write a help text, soz --sam");
                                return;
                            }
                            data.setExperience(data.getExperience() - points);
                            sender.sendMessage("done");
                            break;
                        case "set":
                            if (points == null) {
                                sender.sendMessage("i couldn't be bother to write a help text, soz --sam");
                                return;
                            }
                            data.setExperience(points);
                            sender.sendMessage("done");
                            break;
                        case "bal":
                        default:
                            sender.sendMessage(data.getExperience() + "");
                            break;
                    }
                }
            }
        }.runTaskAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class));
        return true;
    }
}
