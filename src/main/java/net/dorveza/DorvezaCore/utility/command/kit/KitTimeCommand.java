/*
 * Sets how long a player must wait between uses of a kit. The kit is named by the first argument
 * and the duration string comes from the second. If parsing throws IllegalArgumentException, the
 * sender is told the format is invalid and the kit is left unchanged.
 */
package net.dorveza.DorvezaCore.utility.command.kit;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.CoreUtil;
import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.DorvezaCore.utility.data.kit.Kits;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class KitTimeCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("dorveza.core.kit.kittime")) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return true;
        }

        // Both the kit name and the duration are required, so fewer than two arguments shows the
        // usage message.
        if (args == null || args.length < 2) {
            sender.sendMessage(UtilityComponent.tl("kittime.usage"));
        } else {
            String kitName = args[0];
            Kits.Kit kit = Kits.byName(kitName);
            if (kit == null) {
                sender.sendMessage(UtilityComponent.tl("kit.no-such-kit"));
                return true;
            }
            String time = args[1];
            Long tbu;
            try {
                tbu = CoreUtil.stringToLongMillisDuration(time);
            } catch (IllegalArgumentException e) {
                sender.sendMessage(UtilityComponent.tl("kittime.invalid-time-format"));
                return true;
            }
            // The value is in milliseconds, matching the System.currentTimeMillis difference that
            // KitCommand compares it against.
            kit.setTimeBetweenUsages(tbu);

            sender.sendMessage(UtilityComponent.tl("kittime.set"));
        }

        return true;
    }
}
