/*
 * Repairs the item in a player's hand for a fixed price read from the config key "fix-cost",
 * charged through the Vault economy. The checks run in order: the item must be repairable, then
 * damaged, then affordable. Money is withdrawn and durability reset only when all three pass.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.util.Arrays;

import net.milkbowl.vault.economy.Economy;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@NoConsole
@Permissible("dorveza.core.fix")
public class FixCommand extends DorvezaCommand {

    public FixCommand() {
        super("fix", "Fixes the item in your hand, for a cost.", Arrays.asList("fixhand", "repair"));
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // The cast assumes the sender is a player.
        Player p = (Player) sender;
        Economy econ = DorvezaCorePlugin.getInstance().getEconomy();
        ItemStack item = p.getItemInHand();
        // Blocks and items whose type has no maximum durability are rejected; an empty hand falls
        // here as well, since its type has a maximum durability of zero.
        if (item.getType().isBlock() || item.getType().getMaxDurability() < 1) {
            p.sendMessage(ChatColor.RED + "That item cannot be repaired.");
            return;
        }
        // Durability counts damage taken, so 0 means the item is undamaged.
        if (item.getDurability() == 0) {
            p.sendMessage(ChatColor.RED + "That item is already fully repaired.");
            return;
        }
        int cost =  DorvezaCorePlugin.getInstance().getConfig().getInt("fix-cost");
        // With a balance of 40 and a cost of 50, 40 - 50 < 0, so the repair is refused and nothing
        // is charged.
        if (econ.getBalance(p) - cost < 0) {
            p.sendMessage(ChatColor.RED + "You do not have enough money to repair that item.");
            return;
        }
        // The payment is taken first; setting durability to 0 then restores the item to full.
        econ.withdrawPlayer(p, cost);
        item.setDurability((short)0);
        p.sendMessage(ChatColor.GREEN + "Item repaired!");
    }
}
