/*
 * Lists the online players in the sender's world within 200 blocks whom the sender can see. Each
 * entry shows the player's whole-meter distance, plus a gray "[HIDDEN]" tag for vanished players.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.util.stream.Collectors;

import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.vanish.VanishStatus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Permissible("essentials.near")
@NoConsole
public class NearCommand extends DorvezaCommand {


    public NearCommand() {
        super("near");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // The cast assumes the sender is a player.
        Player player = (Player) sender;
        World world = player.getWorld();

        // The world filter must come before the distance filter, because Location.distance throws
        // for locations in different worlds. Distances are truncated by intValue, so 12.9 shows as
        // "12m".
        String nearby = Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.getWorld().equals(world))
                .filter(p -> p.getLocation().distance(player.getLocation()) <= 200)
                .filter(player::canSee)
                .map(p -> p.getDisplayName() + (VanishStatus.isVanished(p.getUniqueId()) ? ChatColor.GRAY + "[HIDDEN]" : "") + ChatColor.WHITE + "(" + ChatColor.RED + Double.valueOf(p.getLocation().distance(player.getLocation())).intValue() + "m" + ChatColor.WHITE + ")")
                .collect(Collectors.joining(", "));
        // An empty joined string means nobody qualified.
        if (nearby.equalsIgnoreCase("")) {
            nearby = ChatColor.WHITE + "none";
        }
        sender.sendMessage(ChatColor.GOLD + "Players nearby: " + nearby);
    }
}
