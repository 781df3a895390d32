/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);

    void registerAll(String fallbackPrefix, List<Command> commands);

    Command getCommand(String name);

    /** Runs the command line (without its slash); false when no command has that label. */
    boolean dispatch(CommandSender sender, String commandLine);
}
