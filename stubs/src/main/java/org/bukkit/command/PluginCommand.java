/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command declared in a plugin's plugin.yml, run by the executor the plugin sets. */
public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) return false;
        if (!testPermission(sender)) return true;
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && !usageMessage.isEmpty()) {
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public Plugin getPlugin() {
        return owningPlugin;
    }
}
