/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.command;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Server;

/** Commands by lower-case label; each one also under "fallbackprefix:label". A label taken by another command
 * keeps its command (the newcomer is reachable by its prefixed label). DorvezaCommand reads knownCommands. */
public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new ConcurrentHashMap<>();
    private final Server server;

    public SimpleCommandMap(Server server) {
        this.server = server;
    }

    @Override
    public void registerAll(String fallbackPrefix, List<Command> commands) {
        for (Command command : commands) register(fallbackPrefix, command);
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String label = command.getName().toLowerCase().trim();
        String prefix = fallbackPrefix.toLowerCase().trim();
        boolean registered = put(label, command, false);
        knownCommands.put(prefix + ":" + label, command);
        // Aliases get no "prefix:alias" entry here, and an alias that loses keeps its place in
        // getAliases; Bukkit adds the entry and drops the alias.
        for (String alias : command.getAliases()) put(alias.toLowerCase().trim(), command, true);
        if (!registered) command.setLabel(prefix + ":" + label);
        command.register(this);
        return registered;
    }

    private synchronized boolean put(String label, Command command, boolean isAlias) {
        Command existing = knownCommands.get(label);
        if (existing != null && existing != command && (isAlias || existing.getLabel().equals(label))) return false;
        knownCommands.put(label, command);
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) return false;
        String label = parts[0].toLowerCase();
        Command target = getCommand(label);
        if (target == null) return false;
        try {
            // Bukkit throws a failure on as a CommandException; here it is logged and reported to
            // the sender.
            target.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", t);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }
}
