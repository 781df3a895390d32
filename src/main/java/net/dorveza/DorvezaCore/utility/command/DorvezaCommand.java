/*
 * Base class for commands that register themselves with the server's command map when constructed,
 * and that route their arguments through a tree of nested command objects. The constructor checks
 * DisabledOn against the running instance name. It then calls registerCommand unless the class
 * carries SubCommand, so sub-commands stay out of the map and are reached only through a parent's
 * addSubCommands list. At run time execute applies the NoConsole and Permissible annotations. It
 * then either passes the remaining arguments to a matching child's execute, which repeats the same
 * checks, or falls through to the subclass's onCommand.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.command.addons.DisabledOn;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.utility.command.addons.SubCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.craftbukkit.v1_13_R2.command.CraftCommandMap;
import org.bukkit.entity.Player;

public abstract class DorvezaCommand extends BukkitCommand {

    /**
     * Children are searched in insertion order against the first argument, and the list is filled
     * by addSubCommands after construction.
     */
    private List<DorvezaCommand> subCommands = new ArrayList<>();

    public DorvezaCommand(String name) {
        this(name, "", Collections.emptyList());
    }

    public DorvezaCommand(String name, String description) {
        this(name, description, Collections.emptyList());
    }

    public DorvezaCommand(String name, List<String> aliases) {
        this(name, "", aliases);
    }

    public DorvezaCommand(String name, String description, List<String> aliases) {
        super(name, description, "/" + name, aliases);

        // A matching instance name, compared ignoring case, returns before registration, so the
        // object exists but the server never sends it anything.
        if (this.getClass().isAnnotationPresent(DisabledOn.class)) {
            for (String s : this.getClass().getAnnotation(DisabledOn.class).value()) {
                if (CoreSettings.getInstance().getThisInstance().equalsIgnoreCase(s)) return;
            }
        }

        if (!this.getClass().isAnnotationPresent(SubCommand.class)) {
            registerCommand();
        }
    }

    public abstract void onCommand(CommandSender sender, String[] args);

    /**
     * This overridable hook also receives the label; by default it drops the label and calls the
     * two-argument onCommand, which is what execute reaches when no child matches.
     */
    public void onCommand(CommandSender sender, String name, String[] args) {
        onCommand(sender, args);
    }

    /**
     * It always returns true, reporting the command as handled whatever branch ran.
     */
    @Override
    public boolean execute(CommandSender sender, String name, String[] args) {
        // No-console
        if (this.getClass().isAnnotationPresent(NoConsole.class) && !(sender instanceof Player)) {
            Localization.Global.PLAYERS_ONLY.msg(sender);
            return true;
        }

        // Permissible command
        if (this.getClass().isAnnotationPresent(Permissible.class)
                && !sender.hasPermission(this.getClass().getAnnotation(Permissible.class).value())) {
            Localization.Global.ACCESS_DENIED.msg(sender);
            return true;
        }

        // With no arguments there is nothing to match a child against, so the call goes straight
        // to onCommand.
        if (args.length > 0) {
            DorvezaCommand sub = null;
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

            // Example: with a child named "reload" and input "/core RELOAD now", sub is that child
            // and it runs execute(sender, "RELOAD", ["now"]), so the label it sees is the argument
            // as typed, not its own name.
            if (sub != null) {
                // This checks the child's Bukkit permission property; the child's own Permissible
                // annotation is checked again inside its execute.
                if (sub.getPermission() != null && !sender.hasPermission(sub.getPermission())) {
                    Localization.Global.ACCESS_DENIED.msg(sender);
                    return true;
                }

                String[] subArgs;
                if (args.length > 1) {
                    subArgs = Arrays.copyOfRange(args, 1, args.length);
                } else {
                    subArgs = new String[0];
                }

                sub.execute(sender, args[0], subArgs);
            } else {
                // An unrecognised first argument stays in args for the parent's onCommand to
                // handle.
                onCommand(sender, name, args);
            }
        } else {
            onCommand(sender, name, args);
        }

        return true;
    }

    /**
     * These read the version segment of the server implementation's package name, and each flag
     * selects one of the version-specific CraftCommandMap casts below. As static fields they are
     * evaluated once when the class loads, which needs Bukkit's server to be set already.
     */
    private static final boolean is1_13 = Bukkit.getServer().getClass().getPackage().getName().contains("1_13");
    private static final boolean is1_14 = Bukkit.getServer().getClass().getPackage().getName().contains("1_14");
    private static final boolean is1_16 = Bukkit.getServer().getClass().getPackage().getName().contains("1_16");

    /**
     * The server's private commandMap field is reached through reflection, and any command already
     * registered under this name is then replaced. Any exception is printed and swallowed, which
     * leaves this command unregistered while construction still succeeds.
     */
    private void registerCommand() {
        try {
            Field field = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            field.setAccessible(true);
            CommandMap commandMap = (CommandMap) field.get(Bukkit.getServer());

            // The Permissible value is copied into Bukkit's permission property before
            // registering, so getPermission() reports it to callers such as a parent's execute.
            if (this.getClass().isAnnotationPresent(Permissible.class)) {
                this.setPermission(this.getClass().getAnnotation(Permissible.class).value());
            }

            Command command = commandMap.getCommand(this.getName());
            if (command != null) {
                Map<String, Command> map;
                if (is1_13) {
                    map = ((CraftCommandMap) commandMap).getKnownCommands();
                } else if (is1_14) {
                    map = ((org.bukkit.craftbukkit.v1_14_R1.command.CraftCommandMap) commandMap).getKnownCommands();
                } else if (is1_16) {
                    map = ((org.bukkit.craftbukkit.v1_16_R3.command.CraftCommandMap) commandMap).getKnownCommands();
                } else {
                    // Versions with no dedicated cast fall back to reading the knownCommands field
                    // by reflection.
                    Field f = commandMap.getClass().getDeclaredField("knownCommands");
                    f.setAccessible(true);
                    //noinspection unchecked
                    map = (Map<String, Command>) f.get(commandMap);
                }

                // The old command is unregistered, and this name and this command's aliases are
                // removed from the known-commands map, so that register below can claim those keys
                // instead of finding them taken.
                command.unregister(commandMap);
                map.remove(this.getName());
                this.getAliases().forEach(map::remove);
            }

            // The name also serves as the fallback prefix, so the command is reachable as
            // name:name as well.
            commandMap.register(this.getName(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are never registered here, so they are usually classes marked SubCommand, whose
     * constructors skip registration.
     */
    public void addSubCommands(DorvezaCommand... commands) {
        subCommands.addAll(Arrays.asList(commands));
    }
}
