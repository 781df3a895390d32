/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
