/*
 * Static helpers that add items to a player's inventory, dropping at the player's feet whatever
 * does not fit. They also remove a number of items of a material from the first 45 slots walked.
 * The give methods pass clones of the given stacks and finish with updateInventory. The take
 * methods return how many items could not be removed.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class InventoryUtil {

    /**
     * Null entries are skipped. addItem returns the leftovers that did not fit, and each one is
     * dropped naturally at the player's location.
     */
    public static void giveItems(Player player, ItemStack... itemStacks) {
        PlayerInventory inventory = player.getInventory();
        for (ItemStack is : itemStacks) {
            if (is == null) continue;
            Map<Integer, ItemStack> lost = inventory.addItem(is.clone());
            for (ItemStack drop : lost.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop.clone());
            }
        }
        player.updateInventory();
    }

    /**
     * Splits the amount into full stacks of 64 plus a remainder, so 150 gives two stacks of 64 and
     * one of 22; 64 is used whatever the material's real stack size.
     */
    public static void giveItems(Player player, Material material, int amount) {
        for (int i = 0, stacks = amount / 64; i < stacks; ++i) {
            final ItemStack is = new ItemStack(material, 64);
            amount -= 64;
            giveItems(player, is);
        }
        if (amount != 0) {
            giveItems(player, new ItemStack(material, amount));
        }
    }

    /**
     * Unlike giveItems, each stack is placed whole into the first empty slot without merging into
     * partial stacks; when no slot is empty it is dropped instead.
     */
    public static void giveItemsExact(Player player, ItemStack... itemStacks) {
        PlayerInventory inventory = player.getInventory();
        for (ItemStack is : itemStacks) {
            if (is != null) {
                int slot = inventory.firstEmpty();
                if (slot == -1) {
                    player.getWorld().dropItemNaturally(player.getLocation(), is.clone());
                } else {
                    inventory.setItem(slot, is.clone());
                }
            }
        }
        player.updateInventory();
    }

    /**
     * Walks the slots in iteration order, with x as the slot index, and stops once amount reaches
     * 0 or after index 44. A matching stack is cleared when the need covers it and reduced in
     * place otherwise. For example, needing 10 from stacks of 4 and 16 clears the first (need 6),
     * leaves the second at 10, and returns 0. A null durability matches any durability.
     */
    @SuppressWarnings("deprecation")
    public static int take(Player player, Material material, Short durability, int amount) {
        int x = -1;
        for (final ItemStack is : player.getInventory()) {
            if (amount <= 0 || ++x > 44) {
                break;
            }
            if (is != null && is.getType() == material && (durability == null || is.getDurability() == durability)) {
                if (amount >= is.getAmount()) {
                    player.getInventory().setItem(x, null);
                    amount -= is.getAmount();
                } else {
                    is.setAmount(is.getAmount() - amount);
                    amount = 0;
                }
            }
        }
        return amount;
    }


    /**
     * The same walk as take, with one more filter: with includeMeta only stacks whose meta has
     * lore qualify, and without it only stacks with no item meta at all.
     */
    @SuppressWarnings("deprecation")
    public static int take(Player player, Material material, Short durability, int amount, boolean includeMeta) {
        int x = -1;
        for (final ItemStack is : player.getInventory()) {
            if (amount <= 0 || ++x > 44) {
                break;
            }
            if (is != null && is.getType() == material && (durability == null || is.getDurability() == durability)) {
                if ((includeMeta && is.hasItemMeta() && is.getItemMeta().hasLore()) || (!includeMeta && !is.hasItemMeta())) {
                    if (amount >= is.getAmount()) {
                        player.getInventory().setItem(x, null);
                        amount -= is.getAmount();
                    } else {
                        is.setAmount(is.getAmount() - amount);
                        amount = 0;
                    }
                }
            }
        }
        return amount;
    }

    /**
     * Passes null durability so stacks of any durability match.
     */
    public static int take(Player player, Material material, int amount) {
        return take(player, material, null, amount);
    }

}
