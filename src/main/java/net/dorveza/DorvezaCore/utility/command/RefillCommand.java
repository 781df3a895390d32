/*
 * Fills the player's empty inventory slots with the potion listed in the shop under the key
 * "item:POTION:16421". Each slot is charged at that entry's unit buy price through the Vault
 * economy. The slot count comes from getEmptySlots, and if the shop has no such entry the command
 * does nothing.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.util.Collections;

import net.milkbowl.vault.economy.Economy;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.skycadeshop.DorvezaShopPlugin;
import net.dorveza.skycadeshop.shop.Shop;
import net.dorveza.skycadeshop.shop.Shoppable;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

@NoConsole
@Permissible("dorveza.core.refill")
public class RefillCommand extends DorvezaCommand {

    public RefillCommand() {
        super("refill", "Refills all empty inventory slots with Health II potions from the shop.", Collections.singletonList("pots"));
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        Shop shop =  DorvezaShopPlugin.getInstance().getShop();
        // The key is the material name and the data value joined with colons after "item:".
        Shoppable shoppable = shop.get("item:" + Material.POTION.name() + ":" + 16421).orElse(null);
        if (shoppable == null)
            return;
        Economy econ = DorvezaCorePlugin.getInstance().getEconomy();
        Player p = (Player) sender;
        int empty = getEmptySlots(p);
        // For example, 5 empty slots at a unit price of 20.0 cost 100.0.
        double total = shoppable.getUnitBuyPrice() * empty;
        if (econ.getBalance(p) - total < 0) {
            p.sendMessage(ChatColor.RED + "You do not have enough money to refill your inventory.");
            return;
        }
        // This check comes after the balance test; with no empty slots the total is 0, so a
        // non-negative balance passes that test and reaches this message.
        if (empty == 0) {
            p.sendMessage(ChatColor.RED + "Your inventory is full.");
           return;
        }
        // The full price for every counted slot is withdrawn before any potion is added.
        econ.withdrawPlayer(p, total);
        for (int i = 0; i < empty; i++) {
            // A potion is added only while an empty slot remains.
            if (p.getInventory().firstEmpty() != -1) {
                p.getInventory().addItem(new ItemStack(Material.POTION, 1, (short)16421));
            }
        }
        p.sendMessage(ChatColor.GREEN + "Inventory refilled!");



    }

    /**
     * Counts the non-air entries in getContents and subtracts them from 36, so 30 occupied entries
     * give 6 empty slots.
     */
    public int getEmptySlots(Player p) {
        PlayerInventory inventory = p.getInventory();
        ItemStack[] cont = inventory.getContents();
        int i = 0;
        for (ItemStack item: cont) {
            if (item != null && item.getType() != Material.AIR) {
                i++;
            }
        }
        return 36 - i;
    }

}
