/* Stand-in (not part of Essentials): EssentialsX's `/eco give <player> <amount>`, which the stand-in server registers
 * as Essentials would; it pays into the Vault economy (EconomyStandIn). Only `give` is here (what DorvezaCore runs). */
package com.earth2me.essentials;

import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyStandIn;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EcoCommandStandIn extends Command {

    public EcoCommandStandIn() {
        super("eco");
        setPermission("essentials.eco");
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!testPermission(sender)) return true;
        double amount;
        try {
            amount = args.length == 3 && args[0].equalsIgnoreCase("give") ? Double.parseDouble(args[2]) : -1;
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (amount < 0) {
            sender.sendMessage("\u00a7cUsage: /eco give <player> <amount>");
            return true;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        EconomyResponse response = EconomyStandIn.INSTANCE.depositPlayer(target, amount);
        sender.sendMessage(String.format("\u00a7a$%.2f added to %s account. New balance: $%.2f", amount, args[1], response.balance));
        Player online = Bukkit.getPlayer(target.getUniqueId());
        if (online != null) online.sendMessage(String.format("\u00a7a$%.2f has been added to your account.", amount));
        return true;
    }
}
