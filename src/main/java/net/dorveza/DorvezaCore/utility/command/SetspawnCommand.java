/*
 * A plain CommandExecutor, unlike the self-registering DorvezaCommand subclasses, that hands the
 * sender's current location to UtilityComponent.setSpawn. It first checks that the sender is a
 * player holding dorveza.core.setspawn.
 */
package net.dorveza.DorvezaCore.utility.command;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.UtilityComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetspawnCommand implements CommandExecutor {
    private final UtilityComponent component;

    public SetspawnCommand(UtilityComponent component) {
        this.component = component;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The player check comes first because the location is taken from the sender, so a console
        // sender never reaches the permission check.
        if (!(sender instanceof Player)) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.players-only"));
            return true;
        }
        if (!sender.hasPermission("dorveza.core.setspawn")) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return true;
        }
        component.setSpawn(((Player) sender).getLocation());
        sender.sendMessage(UtilityComponent.tl("setspawn.done"));
        return true;
    }
}
