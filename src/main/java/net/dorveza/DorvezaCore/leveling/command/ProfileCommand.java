/*
 * Opens the profile GUI for the sender or for a named player. No argument, or the sender's own
 * name, selects the sender. Any other name is resolved from online players first, then through
 * LevelingData's cached name lookup. Resolution and building the GUI run in an async task. Failure
 * at either step sends the player-not-found message and opens nothing.
 */
package net.dorveza.DorvezaCore.leveling.command;

import java.util.UUID;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.guis.dynamic.DynamicGui;
import net.dorveza.DorvezaCore.leveling.data.LevelingData;
import net.dorveza.DorvezaCore.leveling.gui.ProfileGUI;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.DisabledOn;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

@NoConsole
@DisabledOn("prisons")
public class ProfileCommand extends DorvezaCommand {

    private final DorvezaCorePlugin plugin;

    public ProfileCommand(DorvezaCorePlugin plugin) {
        super("profile");
        this.plugin = plugin;
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {

        new BukkitRunnable() {
            @Override
            public void run() {
                UUID uuid;
                // The comparison ignores case, so "/profile steve" sent by Steve skips every
                // lookup.
                if (args.length == 0 || args[0].equalsIgnoreCase(sender.getName())) {
                    uuid = ((Player) sender).getUniqueId();
                } else {
                    Player player = Bukkit.getPlayer(args[0]);
                    if (player != null) {
                        uuid = player.getUniqueId();
                    } else {
                        try {
                            // The name cache's loader throws for a name absent from the Redis
                            // hash, and getUnchecked passes that on as an unchecked exception,
                            // which is caught here.
                            uuid = LevelingData.getUUID(args[0]);
                        } catch (Exception e) {
                            sender.sendMessage(Localization.Global.PLAYER_NOT_FOUND.getMessage());
                            return;
                        }
                    }
                }

                // get gui
                DynamicGui gui;
                try {
                    // Any error while building the GUI is also reported to the sender as player
                    // not found.
                    gui = ProfileGUI.getGui(uuid);
                } catch (Exception e) {
                    sender.sendMessage(Localization.Global.PLAYER_NOT_FOUND.getMessage());
                    return;
                }
                gui.open(((Player) sender));
            }
        }.runTaskAsynchronously(plugin);
    }
}
