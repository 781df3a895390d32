/*
 * Player-only /nolag command that sets the sender's no-lag filter to an explicit on or off, or
 * flips its current state.
 */
package net.dorveza.DorvezaCore.playerlag;

import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@NoConsole
public class NoLagCommand extends DorvezaCommand {

	public NoLagCommand() {
		super("nolag");
	}

	@Override
	public void onCommand(CommandSender sender, String[] args) {
		Boolean req = null;

		if (args.length > 0) {
			String arg = args[0];
			// Unrecognised words leave req null. For example, "/nolag maybe" falls through to the
			// toggle, the same as giving no argument.
			switch (arg.toLowerCase()) {
			case "on":
			case "true":
			case "yes":
			case "1":
				req = true;
				break;
			case "off":
			case "false":
			case "no":
			case "0":
				req = false;
				break;
			}
		}

		if (req == null)
			req = !PlayerLagPacketListener.isNoLag(((Player) sender).getUniqueId());

		if (req)
			PlayerLagPacketListener.addNoLag(((Player) sender).getUniqueId());
		else
			PlayerLagPacketListener.removeNoLag(((Player) sender).getUniqueId());

		sender.sendMessage(ChatColor.GREEN + "No-lag toggled " + (req ? "on" : "off") + "!");
	}
}
