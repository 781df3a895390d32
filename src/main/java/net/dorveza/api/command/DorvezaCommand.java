/*
 * Base for commands registered straight into the server's command map, adding annotation-driven
 * console blocking and permission checks plus sub-command dispatch. Top-level commands register
 * themselves in the constructor; classes marked @SubCommand skip that and are reached only by a
 * parent's execute, after the parent's constructor has passed them to addSubCommands. execute runs
 * the checks, hands the remaining arguments to a matching sub command, and otherwise falls back to
 * onCommand. Registration reaches the command map and its known-commands table through reflection,
 * with a branch chosen by the server package's version.
 */
package net.dorveza.api.command;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.dorveza.api.command.option.NoConsole;
import net.dorveza.api.command.option.Permissible;
import net.dorveza.api.command.option.SubCommand;
import net.dorveza.api.localization.Localization;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;

/**
 * Wrapper command to handle: command permissions, console usage, and sub commands.
 * For sub commands to work they need to call `addSubCommands` within their constructor.
 */
public abstract class DorvezaCommand extends BukkitCommand {

    /**
     * All registered sub commands
     */
    private final List<DorvezaCommand> subCommands = new ArrayList<>();

    public DorvezaCommand(String name) {
        // Empty description and no aliases; the usage is always "/" plus the name.
        this(name, "");
    }

    public DorvezaCommand(String name, String description) {
        this(name, description, Collections.emptyList());
    }

    public DorvezaCommand(String name, List<String> aliases) {
        this(name, "", aliases);
    }

    public DorvezaCommand(String name, String description, List<String> aliases) {
        super(name, description, "/" + name, aliases);

        // Registration happens during construction, before subclass fields are set, so it may only
        // use the name, aliases and class annotations.
        if (!getClass().isAnnotationPresent(SubCommand.class)) {
            registerCommand();
        }
    }

    public abstract void onCommand(CommandSender sender, String[] args);

    /**
     * Called when no sub command matches the given arguments.
     *
     * @param sender Sender of the command
     * @param label  Alias of the command
     * @param args   Arguments given to the command
     */
    public void onCommand(CommandSender sender, String label, String[] args) {
        // Default fallback ignores the alias used; override this to see it.
        onCommand(sender, args);
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Both checks read annotations on the runtime class, so they also apply when a parent
        // dispatches to this instance as a sub command.
        if (getClass().isAnnotationPresent(NoConsole.class)) {
            if (!(sender instanceof Player)) {
                Localization.Global.PLAYERS_ONLY.msg(sender);
                return true;
            }
        }

        if (getClass().isAnnotationPresent(Permissible.class)) {
            if (!sender.hasPermission(getClass().getAnnotation(Permissible.class).value())) {
                Localization.Global.ACCESS_DENIED.msg(sender);
                return true;
            }
        }

        // With no arguments there is nothing to match, so control goes straight to onCommand.
        if (args.length > 0) {
            DorvezaCommand sub = null;

            // A sub command matches when args[0] equals its name or any alias, ignoring case.
            for (DorvezaCommand subCommand : subCommands) {
                if (subCommand.getName().equalsIgnoreCase(args[0])) {
                    sub = subCommand;
                    break;
                }

                for (String alias : subCommand.getAliases()) {
                    if (alias.equalsIgnoreCase(args[0])) {
                        sub = subCommand;
                        break;
                    }
                }
            }

            if (sub != null) {
                // A sub command with no permission set skips this check and relies on its own
                // annotations inside its execute.
                if (sub.getPermission() != null) {
                    if (!sender.hasPermission(sub.getPermission())) {
                        Localization.Global.ACCESS_DENIED.msg(sender);
                        return true;
                    }
                }

                String[] subArgs;

                // Drops the matched word, e.g. "/party invite Bob" gives the invite sub command
                // ["Bob"] with label "invite".
                if (args.length > 1) {
                    subArgs = Arrays.copyOfRange(args, 1, args.length);
                } else {
                    subArgs = new String[0];
                }

                sub.execute(sender, args[0], subArgs);
                return true;
            }
        }

        onCommand(sender, label, args);
        return true;
    }

    /**
     * Evaluated at class load by checking the server implementation's package name, so a running
     * server is required before any subclass is built.
     */
    private static final boolean is1_13 = Bukkit.getServer().getClass().getPackage().getName().contains("1_13");
    private static final boolean is1_14 = Bukkit.getServer().getClass().getPackage().getName().contains("1_14");
    private static final boolean is1_16 = Bukkit.getServer().getClass().getPackage().getName().contains("1_16");

    /**
     * Registers this command, first removing any previously registered command with the same name
     * (including Bukkit's default commands) and its aliases from the command map.
     */
    private void registerCommand() {
        try {
            Field field = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            field.setAccessible(true);

            // The command map is read from the server's private field, since it is not exposed
            // through the API used here.
            CommandMap commandMap = (CommandMap) field.get(Bukkit.getServer());

            if (getClass().isAnnotationPresent(Permissible.class)) {
                // Storing the annotation value as the Bukkit permission lets the command map and
                // parent dispatch see it.
                setPermission(getClass().getAnnotation(Permissible.class).value());
            }

            Command command = commandMap.getCommand(getName());
            if (command != null) {
                Map<String, Command> map;

                // On these versions the known-commands table comes from a getKnownCommands method;
                // otherwise it is read from SimpleCommandMap's knownCommands field.
                if (is1_13 || is1_14 || is1_16) {
                    map = (Map<String, Command>) commandMap.getClass().getDeclaredMethod("getKnownCommands").invoke(commandMap);
                } else {
                    Field f = SimpleCommandMap.class.getDeclaredField("knownCommands");
                    f.setAccessible(true);
                    map = (Map<String, Command>) f.get(commandMap);
                }

                command.unregister(commandMap);

                // Removing this command's name and aliases from the table clears any earlier
                // holder, including built-in commands, so the new registration takes them over.
                map.remove(getName());
                getAliases().forEach(map::remove);
            }

            // The name is passed as the fallback prefix, so the command is also reachable as
            // name:name. Any reflection failure is printed and leaves the command unregistered.
            commandMap.register(getName(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add sub commands to the command
     *
     * @param commands DorvezaCommands to be added to the list of sub commands
     */
    public void addSubCommands(DorvezaCommand... commands) {
        // Sub commands are searched in the order added; adding them after the parent is built
        // still works, since lookup happens at execute time.
        subCommands.addAll(Arrays.asList(commands));
    }


}
