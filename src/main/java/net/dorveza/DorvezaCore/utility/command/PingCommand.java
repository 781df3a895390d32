/*
 * Reports a player's connection latency in milliseconds, read from the server-side player handle
 * through the CraftBukkit class that matches the running server's package name. Senders with
 * "dorveza.global.ping-others" may name another player. Otherwise, and whenever no name is given,
 * the sender's own ping is shown.
 */
package net.dorveza.DorvezaCore.utility.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

public class PingCommand extends DorvezaCommand {

    public PingCommand() {
        super("ping");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        String playerName;
        int ping;
        // Without the permission, a name argument is ignored and the sender's own ping is
        // reported.
        if (args.length > 0 && sender.hasPermission("dorveza.global.ping-others") && Bukkit.getOfflinePlayer(args[0]) != null) {
            playerName = Bukkit.getOfflinePlayer(args[0]).getName();
            ping = getPing(playerName);
            // -1 from getPing means the player is not online or the server package matched none of
            // the listed release names.
            if (ping == -1) {
                sender.sendMessage(ChatColor.RED + "Player " + args[0] + " could not be found.");
                return;
            }
        } else {
            playerName = sender.getName();
            ping = getPing(playerName);
        }
        sender.sendMessage(ChatColor.GREEN + playerName + "'s ping: " + ping + "ms");
    }

    /**
     * Starts at -1 and overwrites it only when the named player is online and the server package
     * name contains "1_8", "1_12", "1_13" or "1_16", checked in that order.
     */
    public static int getPing(String name) {
        int ping = -1;
        if (Bukkit.getOfflinePlayer(name).isOnline()) {
            if (Bukkit.getServer().getClass().getPackage().getName().contains("1_8")) {
                ping = ((CraftPlayer) Bukkit.getPlayer(name)).getHandle().ping;
            } else if (Bukkit.getServer().getClass().getPackage().getName().contains("1_12")) {
                ping = ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer)  Bukkit.getPlayer(name)).getHandle().ping;
            } else if (Bukkit.getServer().getClass().getPackage().getName().contains("1_13")) {
                ping = ((org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer)  Bukkit.getPlayer(name)).getHandle().ping;
            } else if (Bukkit.getServer().getClass().getPackage().getName().contains("1_16")) {
                ping = ((org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer)  Bukkit.getPlayer(name)).getHandle().ping;
            }
        }
        return ping;
    }
}
