/*
 * Handles an experience command of the form action, player name, optional point count, and sends
 * usage when fewer than two arguments are given. The work runs in an async task. It first resolves
 * the name to a UUID, from online players and then the Redis hash "uuidCache", and loads that
 * player's LevelingData. Then it parses the points and gives, takes, sets or reports experience.
 * Changes go through Data.setExperience, which recomputes the level and persists.
 */
package net.dorveza.DorvezaCore.leveling.command;

import java.util.UUID;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.leveling.LevelingComponent;
import net.dorveza.DorvezaCore.leveling.data.LevelingData;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

@Permissible("dorveza.leveling.netxp")
public class ExperienceCommand implements CommandExecutor {

    private final DorvezaCorePlugin plugin;

    public ExperienceCommand(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With only an action, such as "give", there is no name to act on, so usage is shown.
        if (args == null || args.length < 2) {
            sender.sendMessage(LevelingComponent.tl("netxp.usage"));
        } else {
            // The Redis and database lookups below run off the main server thread.
            new BukkitRunnable() {

                @Override
                public void run() {
                    Player player = Bukkit.getPlayer(args[1]);
                    UUID uuid;
                    if (player == null) {
                        try (Jedis jedis = plugin.getJedis()) {
                            // The key is lowercased, matching how LevelingData's name cache reads
                            // the same hash.
                            String uuidCache = jedis.hget("uuidCache", args[1].toLowerCase());
                            if (uuidCache == null) {
                                sender.sendMessage(LevelingComponent.tl("netxp.failed"));
                                return;
                            }

                            uuid = UUID.fromString(uuidCache);
                        }
                    } else {
                        uuid = player.getUniqueId();
                    }
                    LevelingData.Data data = LevelingData.getData(uuid);
                    if (data == null) {
                        sender.sendMessage(LevelingComponent.tl("netxp.failed"));
                        return;
                    }

                    // points stays null without a third argument. Parsing happens before the
                    // action is checked, so "bal Steve abc" still fails with invalid-number.
                    Integer points = null;
                    if (args.length >= 3) {
                        try {
                            points = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(LevelingComponent.tl("netxp.invalid-number"));
                            return;
                        }
                    }

                    switch (args[0].toLowerCase()) {
                        case "g":
                        case "give":
                            if (points == null) {
                                sender.sendMessage(LevelingComponent.tl("netxp.points-required"));
                                return;
                            }

                            // Adds with no bounds: 50 plus 20 gives 70, and a negative count
                            // lowers experience.
                            data.setExperience(data.getExperience() + points);
                            sender.sendMessage("Done!");
                            break;
                        case "t":
                        case "take":
                            if (points == null) {
                                sender.sendMessage(LevelingComponent.tl("netxp.points-required"));
                                return;
                            }

                            // Nothing stops the total going below zero: 10 minus 25 stores -15.
                            data.setExperience(data.getExperience() - points);
                            sender.sendMessage("done");
                            break;
                        case "s": // set
                        case "set":
                            if (points == null) {
                                sender.sendMessage(LevelingComponent.tl("netxp.points-required"));
                                return;
                            }

                            data.setExperience(points);
                            sender.sendMessage(LevelingComponent.tl("netxp.assigned"));
                            break;
                        // default sits with the balance cases, so an unknown action such as "foo"
                        // falls through to the balance report.
                        default:
                        case "b":
                        case "bal":
                        case "balance":
                            // %player% is replaced with the name as typed, not the stored name.
                            // %bal% is replaced with the current experience.
                            sender.sendMessage(LevelingComponent.tl("netxp.balance").replaceAll("%player%", args[1])
                                    .replaceAll("%bal%", data.getExperience() + ""));
                            break;
                    }
                }
            }.runTaskAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class));
        }

        // Returning true in every case keeps Bukkit from sending the command's registered usage
        // text.
        return true;
    }

}
