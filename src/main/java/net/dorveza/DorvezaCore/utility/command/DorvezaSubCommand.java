/*
 * A command node, not tied to Bukkit's command classes, that sends its first argument to a child
 * matched by alias and otherwise runs onCommandExecuted. A player must pass this node's
 * Permissible check, and the chosen child's check, before the child runs. Any other sender skips
 * every permission check and is routed by alias alone.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class DorvezaSubCommand {

    /**
     * Only these names can select this node as a child; a child left with the default empty list
     * is never chosen.
     */
    public List<String> aliases;
    private List<DorvezaSubCommand> subCommands = new ArrayList<>();

    public DorvezaSubCommand() {
        this(Collections.emptyList());
    }

    public DorvezaSubCommand(List<String> aliases) {
        this.aliases = aliases;
    }

    public abstract void onCommandExecuted(CommandSender sender, String[] args);

    /**
     * This returns the Permissible value, or null when the class has no such annotation.
     */
    public String getPermission() {
        return this.getClass().isAnnotationPresent(Permissible.class) ? this.getClass().getAnnotation(Permissible.class).value() : null;
    }

    public void execute(CommandSender sender, String[] args) {
        // Non-player senders, such as the console, go through this branch with no permission check
        // at any level.
        if (!(sender instanceof Player)) {
            if (args.length > 0) {
                for (DorvezaSubCommand subCommand : this.subCommands) {
                    for (String alias : subCommand.aliases) {
                        if (args[0].equalsIgnoreCase(alias)) {
                            // Example: args ["set","home"] matching a child alias "set" calls
                            // child.execute(sender, ["home"]), and that child again tries its own
                            // children first.
                            subCommand.execute(sender, Arrays.copyOfRange(args, 1, args.length));
                            return;
                        }
                    }
                }
            }
            this.onCommandExecuted(sender, args);
            return;
        }
        Player player = (Player) sender;

        // Permissible command
        if (this.getClass().isAnnotationPresent(Permissible.class) && !player.hasPermission(this.getClass().getAnnotation(Permissible.class).value())) {
            // A denied player gets only the message, and neither a child nor onCommandExecuted
            // runs.
            Localization.Global.ACCESS_DENIED.msg(sender);
        } else {
            if (args.length > 0) {
                for (DorvezaSubCommand subCommand : this.subCommands) {

                    for (String alias : subCommand.aliases) {

                        if (args[0].equalsIgnoreCase(alias)) {

                            if (subCommand.getPermission() != null && !sender.hasPermission(subCommand.getPermission())) {
                                Localization.Global.ACCESS_DENIED.msg(sender);
                            } else {
                                subCommand.execute(sender, Arrays.copyOfRange(args, 1, args.length));
                            }
                            // It returns after the first matching alias whether the child ran or
                            // was denied, so later children sharing that alias are never tried.
                            return;
                        }

                    }

                }
            }
            this.onCommandExecuted(sender, args);
        }
    }

    public void addSubCommands(DorvezaSubCommand... commands) {
        subCommands.addAll(Arrays.asList(commands));
    }
}
