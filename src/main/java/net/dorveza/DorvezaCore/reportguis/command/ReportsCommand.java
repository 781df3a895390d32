/*
 * Handles /reports by opening the first page of the report list for the sender. The command is
 * gated by the proxycore.report.list permission annotation and marked as not for console use.
 */
package net.dorveza.DorvezaCore.reportguis.command;

import net.dorveza.DorvezaCore.reportguis.gui.ReportsGui;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@NoConsole
@Permissible("proxycore.report.list")
public class ReportsCommand extends DorvezaCommand {
    public ReportsCommand() {
        super("reports");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        new ReportsGui(1).open((Player) sender);
    }
}
