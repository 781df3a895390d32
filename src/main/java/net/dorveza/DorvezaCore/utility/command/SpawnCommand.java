/*
 * Teleports the sender, or a named online player, to the spawn held by UtilityComponent. The
 * sender must be a player with dorveza.core.spawn, and moving someone else also needs
 * dorveza.core.spawn.other.
 */
package net.dorveza.DorvezaCore.utility.command;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.TeleportUtil;
import net.dorveza.DorvezaCore.utility.UtilityComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpawnCommand implements CommandExecutor {
    private final UtilityComponent component;

    public SpawnCommand(UtilityComponent component) {
        this.component = component;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.players-only"));
            return true;
        }
        if (!sender.hasPermission("dorveza.core.spawn")) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return true;
        }

        Player target = null;
        // A name that matches no online player leaves target null, so "/spawn nobody" teleports
        // the sender instead of reporting an error, while "/spawn Alex" with Alex online and the
        // other-permission moves Alex.
        if (args != null && args.length > 0) {
            target = Bukkit.getPlayer(args[0]);
            if (target != null && !sender.hasPermission("dorveza.core.spawn.other")) {
                sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
                return true;
            }
        }

        // The last argument is true only when a player other than the sender is moved.
        TeleportUtil.teleport(target != null ? target : (Player) sender, component.getSpawn(), target != null);
        return true;
    }
}
