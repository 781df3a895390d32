package net.dorveza.DorvezaCore.referral;

import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.command.CommandSender;

@NoConsole
@Permissible("dorveza.core.refer")
public class ReferCommand extends DorvezaCommand {
    public ReferCommand() {
        super("refer");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {

    }
}
