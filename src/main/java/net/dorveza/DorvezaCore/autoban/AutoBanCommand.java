/*
 * Registers the "autoban" command, alias "ab", with two permission-gated subcommands that act on a
 * shared AutoBanComponent. "debug" toggles the component's debug flag and logs the collected ban
 * violations when debug is turned off. "bypass" (alias "b") takes one online player name and
 * grants that player immunity through the component, unless they already have it.
 */
package net.dorveza.DorvezaCore.autoban;

import java.util.Collections;

import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.utility.command.addons.SubCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AutoBanCommand extends DorvezaCommand {

    /**
     * The field is static so the nested static subcommand classes can reach it. Each construction
     * of AutoBanCommand overwrites it.
     */
    private static AutoBanComponent component;

    public AutoBanCommand(AutoBanComponent autoBanComponent) {
        super("autoban", "Controls the autoban system.", Collections.singletonList("ab"));
        component = autoBanComponent;

        // The subcommands are created only after the component is assigned, since their handlers
        // read it.
        addSubCommands(new AutoBanCommand.Debug(), new AutoBanCommand.Bypass());
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {

    }

    @SubCommand
    @Permissible("dorveza.autoban.info")
    private static class Debug extends DorvezaCommand {

        Debug() {
            super("debug");
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            // Toggles the flag, then reads it back to choose the reply.
            component.setDEBUG(!component.isDEBUG());

            if (component.isDEBUG()) {
                sender.sendMessage(ChatColor.GREEN + "Debug enabled.");
            } else {
                sender.sendMessage(ChatColor.GREEN + "Debug disabled.");
                // The violation data is written to the server log only when debug is switched off,
                // not sent to the sender.
                Bukkit.getLogger().info(component.getBanViolations().toString());
            }
        }
    }

    @SubCommand
    @Permissible("dorveza.autoban.bypass-player")
    private static class Bypass extends DorvezaCommand {

        Bypass() {
            super("bypass", "Bypass a player from the autoban system for 3 minutes.", Collections.singletonList("b"));
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            // Exactly one argument is required; none or two, such as "/ab b Steve extra", prints
            // the usage line.
            if (args.length != 1) {
                sender.sendMessage(ChatColor.AQUA + "Usage: " + ChatColor.GREEN + "/ab b " + ChatColor.AQUA + "<player>");
                return;
            }

            // Looks up an online player by the given name; a player who is offline comes back
            // null.
            Player player = Bukkit.getPlayer(args[0]);

            if (player == null) {
                sender.sendMessage(ChatColor.RED + "That player could not be found.");
                return;
            } else if (component.isBypassing(player)) {
                sender.sendMessage(ChatColor.RED + "That player is already bypassing auto-punishments.");
                return;
            }

            component.bypassPlayer(player);
            sender.sendMessage(ChatColor.GREEN + player.getName() + " will be immune to auto punishments for the next 3 minutes.");
        }
    }
}
