/*
 * Teleports the sender to a random online player who is not the sender, is not vanished and has
 * not been visited in the current round. The visited targets for each sender are kept in
 * alreadyVisited. A sender's list is cleared when no candidates remain, or by a delayed task
 * scheduled when the list is created. The class is also a Listener that removes quitting players
 * from every visited list.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.TeleportUtil;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.vanish.VanishStatus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

@Permissible("dorveza.core.rtpo")
@NoConsole
public class RandomTpoCommand extends DorvezaCommand implements Listener {


    public RandomTpoCommand() {
        super("rtpo", "TP to a random player.");
    }
    /**
     * Keyed by the teleporting player's UUID; each value holds the UUIDs of targets already
     * visited in the current round.
     */
    private Map<UUID, List<UUID>> alreadyVisited = new HashMap<>();

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        Player player = (Player) sender;
        List<Player> candidates = Bukkit.getOnlinePlayers().stream()
                .filter(e -> !e.getUniqueId().equals(player.getUniqueId()))
                .filter(e -> !VanishStatus.isVanished(e.getUniqueId()))
                .filter(e -> {
                    // Players already in the sender's visited list are excluded.
                    if (alreadyVisited.containsKey(player.getUniqueId())) {
                        return !alreadyVisited.get(player.getUniqueId()).contains(e.getUniqueId());
                    }
                    return true;
                }).collect(Collectors.toList());
        // Running out of candidates resets the round, so the next call considers all eligible
        // players again; this also happens when nobody else is online.
        if (candidates.isEmpty()) {
            alreadyVisited.remove(player.getUniqueId());
            sender.sendMessage(ChatColor.AQUA + "You've teleported to everyone online. Clearing your list.");
            Bukkit.getLogger().info(sender.getName() + " failed to rtpo.");
            return;
        }
        // nextInt(size) picks a uniformly random index from 0 to size - 1.
        Player target = candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
        TeleportUtil.now(player, target.getLocation());
        sender.sendMessage(ChatColor.AQUA +  "Teleported to " + target.getName());
        Bukkit.getLogger().info(sender.getName() + " rtpo'd to " + target.getName() + ".");
        // Later teleports in a round only append; the expiry task is scheduled only when the list
        // is first created.
        if (alreadyVisited.containsKey(player.getUniqueId())) {
            alreadyVisited.get(player.getUniqueId()).add(target.getUniqueId());
        } else {
            List<UUID> visited = new ArrayList<>();
            visited.add(target.getUniqueId());
            alreadyVisited.put(player.getUniqueId(), visited);
            new BukkitRunnable() {
                @Override
                public void run() {
                    alreadyVisited.remove(player.getUniqueId());
                }
            }.runTaskLater(DorvezaCorePlugin.getInstance(), 10 * 60 * 20);
        }

    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removes the quitting player from every visited list, so they can be picked again after
        // rejoining.
        alreadyVisited.forEach((uuid, visited) -> visited.remove(event.getPlayer().getUniqueId()));
    }
}
