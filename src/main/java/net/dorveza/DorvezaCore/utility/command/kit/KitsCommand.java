/*
 * Opens the kits GUI, choosing "kitmapkits" when this instance is named kitmap (ignoring case) and
 * "kits" otherwise. The class is marked @NoConsole and needs the list permission. It also carries
 * a reload subcommand that re-reads all kit definitions through Kits.load.
 */
package net.dorveza.DorvezaCore.utility.command.kit;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.utility.command.addons.SubCommand;
import net.dorveza.DorvezaCore.utility.data.kit.Kits;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Permissible("dorveza.core.kit.list")
@NoConsole
public class KitsCommand extends DorvezaCommand {
    public KitsCommand() {
        super("kits");
        // Reload is registered in the constructor, so it exists on every instance of this command.
        addSubCommands(new Reload());
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (CoreSettings.getInstance().getThisInstance().equalsIgnoreCase("kitmap")) {
            // The cast assumes a player sender; the class is marked @NoConsole.
            GUI.openGUI("kitmapkits", (Player) sender);
        } else {
            GUI.openGUI("kits", (Player) sender);
        }
    }

    @SubCommand
    @Permissible("dorveza.core.kit.reload")
    private static class Reload extends DorvezaCommand {

        public Reload() {
            super("reload");
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            Kits.load();
            // "Done!" is sent whenever Kits.load returns without throwing.
            sender.sendMessage(ChatColor.GREEN + "Done!");
        }
    }
}
