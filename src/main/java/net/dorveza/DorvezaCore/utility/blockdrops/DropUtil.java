/*
 * Picks the version-specific implementation that works out which items a player gets from a block,
 * by the running server's package name, and hands the same instance to every caller.
 */
package net.dorveza.DorvezaCore.utility.blockdrops;

import java.util.List;

import net.dorveza.DorvezaCore.utility.blockdrops.nms.DropUtil1_12;
import net.dorveza.DorvezaCore.utility.blockdrops.nms.DropUtil1_8;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class DropUtil {

    private static DropUtil instance;

    /**
     * A package name with neither "1_8" nor "1_12" leaves instance null, so get returns null and
     * repeats the check on each call.
     */
    public static DropUtil get() {
        if(instance == null) {
            String pkg = Bukkit.getServer().getClass().getPackage().getName();
            if(pkg.contains("1_8")) {
                instance = new DropUtil1_8();
            } else if(pkg.contains("1_12")) {
                instance = new DropUtil1_12();
            }
        }
        return instance;
    }

    public abstract List<ItemStack> getDrops(Player player, Block block);

}
