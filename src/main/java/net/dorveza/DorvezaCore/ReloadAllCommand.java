/*
 * Reloads settings and messages from the database on an asynchronous task for senders holding
 * dorveza.core.reloadall.
 */
package net.dorveza.DorvezaCore;

import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

@Permissible("dorveza.core.reloadall")
public class ReloadAllCommand extends DorvezaCommand {

    public ReloadAllCommand() {
        super("reloadall", "Reloads the settings and messages from the database.");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // Both reloads query the database, so they run off the main thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Settings are reloaded before messages, and the confirmation is sent only after
                // both calls return.
                CoreSettings.getInstance().reload();
                net.dorveza.api.localization.Localization.getInstance().run();
                sender.sendMessage(ChatColor.GREEN + "Reloaded the settings and messages.");
            }
        }.runTaskAsynchronously(DorvezaCorePlugin.getInstance());
    }
}
