/*
 * Handles /report <player>. The name is resolved off the main thread, and LuckPerms is checked for
 * whether the target holds the report admin permission. The sender then either gets the report
 * reason GUI, opened on the main thread, or a message that the player could not be found.
 */
package net.dorveza.DorvezaCore.reportguis.command;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.Node;
import me.lucko.luckperms.api.User;

import net.md_5.bungee.api.ChatColor;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.reportguis.gui.ReportGui;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;
import net.dorveza.DorvezaCore.utility.MojangUtil;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

@NoConsole
public class ReportCommand extends DorvezaCommand {
    public ReportCommand() {
        super("report");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/&breport &a<player>"));
            return;
        }

        // Runs asynchronously because getPerm may block while it waits on a LuckPerms storage
        // load.
        AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
            MojangUtil.PlayerData data = MojangUtil.get(args[0]);

            // A target holding dorveza.report.admin gets the same not-found message as an unknown
            // name.
            if (data != null && !getPerm(data.getUuid(), "dorveza.report.admin")) {
                // The GUI is opened through a Bukkit task because inventories must be handled on
                // the main server thread.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        new ReportGui(data.getName()).open((Player) sender);
                    }
                }.runTask(DorvezaCorePlugin.getInstance());
                return;
            }

            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cThat player could not be found."));
        });
    }

    private boolean getPerm(UUID uuid, String perm) {
        LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);
        if (api == null) {
            return false;
        }

        // A user who is not cached is loaded from storage and waited on. An interrupted or failed
        // load counts as lacking the permission, and so does a missing API.
        if (!api.isUserLoaded(uuid)) {
            try {

                api.getStorage().loadUser(uuid).get();


            } catch (InterruptedException | ExecutionException e) {
                return false;
            }
        }

        User user = api.getUser(uuid);
        if (user == null) {
            return false;
        }

        // Looks for an exact node with value true among all of the user's nodes.
        Node node = api.getNodeFactory().newBuilder(perm).setValue(true).build();

        return user.getAllNodes().contains(node);
    }
}
