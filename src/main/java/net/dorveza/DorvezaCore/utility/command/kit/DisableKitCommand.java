/*
 * Marks the kit named by the first argument as disabled after a permission check, from a player or
 * the console. KitCommand then refuses to hand out a disabled kit, while the kit itself stays
 * defined.
 */
package net.dorveza.DorvezaCore.utility.command.kit;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.DorvezaCore.utility.data.kit.Kits;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class DisableKitCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("dorveza.core.kit.disablekit")) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return true;
        }

        if (args == null || args.length < 1) {
            sender.sendMessage(UtilityComponent.tl("disablekit.usage"));
        } else {
            String kitName = args[0];
            Kits.Kit kit = Kits.byName(kitName);
            if (kit == null) {
                sender.sendMessage(UtilityComponent.tl("kit.no-such-kit"));
                return true;
            }

            kit.setEnabled(false);
            // The reply fills the format with the kit's stored name rather than the typed
            // argument.
            sender.sendMessage(String.format(UtilityComponent.tl("disablekit.disabled"), kit.getName()));
        }

        return true;
    }
}
