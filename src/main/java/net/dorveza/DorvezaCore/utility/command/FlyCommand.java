/*
 * Sets or toggles flight permission for the sender or for a named online player. The first
 * argument is read as an on/off keyword, or otherwise taken as a player name; when no explicit
 * state is given, the target's current allowFlight is inverted. Changing your own flight needs
 * "dorveza.core.fly" or "essentials.fly", while changing someone else's needs
 * "dorveza.core.fly.other".
 */
package net.dorveza.DorvezaCore.utility.command;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@NoConsole
public class FlyCommand extends DorvezaCommand {


    public FlyCommand() {
        super("fly");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // The cast assumes the sender is a player.
        Player player = (Player) sender;
        Player target = null;
        // A boxed Boolean so that null can mean no state was given and the current one should be
        // flipped.
        Boolean toggle = null;
        String name = null;
        if (args != null && args.length > 0) {
            switch (args[0].toLowerCase()) {
                case "on":
                case "true":
                case "allow":
                    toggle = true;
                    if (args.length > 1) {
                        name = args[1];
                    }
                    break;
                case "off":
                case "false":
                case "deny":
                    toggle = false;
                    if (args.length > 1) {
                        name = args[1];
                    }
                    break;
                // Any other first word is treated as a player name, so "/fly Steve" toggles
                // Steve's flight.
                default:
                    name = args[0];
                    break;
            }
        }
        if (name == null) {
            if (toggle == null) {
                toggle = !player.getAllowFlight();
            }
        } else {
            // The lookup happens before any permission check, so an unknown name is reported even
            // to senders who lack permission.
            target = Bukkit.getPlayer(name);
            if (target == null || !target.isOnline()) {
                Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                return;
            }
            if (toggle == null) {
                toggle = !target.getAllowFlight();
            }
        }
        // Naming yourself takes this branch, so it uses the self permissions rather than ".other".
        if (target == null || target.equals(player)) {
            if (!player.hasPermission("dorveza.core.fly") && !player.hasPermission("essentials.fly")) {
                Localization.Global.ACCESS_DENIED.msg(sender);
                return;
            }
            player.setAllowFlight(toggle);
            // The message key "fly.set.on" or "fly.set.off" follows the final state, and %player%
            // is filled with the display name.
            player.sendMessage(UtilityComponent.tl("fly.set." + (toggle ? "on" : "off")).replaceAll("%player%", player.getDisplayName()));
        } else {
            if (!player.hasPermission("dorveza.core.fly.other")) {
                player.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
                return;
            }
            target.setAllowFlight(toggle);
            // Only the sender receives the confirmation; the target is not messaged.
            player.sendMessage(UtilityComponent.tl("fly.set." + (toggle ? "on" : "off")).replaceAll("%player%", target.getDisplayName()));
        }
    }
}
