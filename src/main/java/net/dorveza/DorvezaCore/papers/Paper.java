/*
 * Defines the contract for building, recognising and redeeming a paper item, plus the three paper
 * types.
 */
package net.dorveza.DorvezaCore.papers;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface Paper {

    enum Type {
        MONEY, KIT, COMMAND
    }

    ItemStack getPaper(Object param);

    boolean isPaper(ItemStack item);

    Type getType();

    boolean redeem(Player player, ItemStack item);

}
