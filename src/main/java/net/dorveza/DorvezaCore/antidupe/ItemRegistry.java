/*
 * Deprecated static wrapper that forwards each call to the API ItemRegistry singleton and
 * translates its usage result into a local enum with the same constant names.
 */
package net.dorveza.DorvezaCore.antidupe;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Deprecated
public class ItemRegistry {

    public static ItemStack register(ItemStack item) {
        return net.dorveza.api.antidupe.ItemRegistry.getInstance().register(item);
    }

    public static boolean use(ItemStack item, Player player, String extra) {
        return net.dorveza.api.antidupe.ItemRegistry.getInstance().use(item, player, extra);
    }

    public static Result isUsed(ItemStack item) {
        // The conversion is by constant name, so this Result must keep the same names as the API's
        // result or valueOf throws IllegalArgumentException.
        return Result.valueOf(net.dorveza.api.antidupe.ItemRegistry.getInstance().isUsed(item).name());
    }


    public static void registerViolation(UUID offenderUuid, String offenderName, ItemStack itemStack) {
        net.dorveza.api.antidupe.ItemRegistry.getInstance().registerViolation(offenderUuid, offenderName, itemStack);
    }

    public enum Result {
        NOT_TAGGED, UNKNOWN, USED, NOT_USED
    }

}
