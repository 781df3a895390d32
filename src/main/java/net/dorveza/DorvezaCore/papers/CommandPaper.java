/*
 * Paper whose redemption runs a list of console commands after a PaperRedeemEvent that no listener
 * cancelled.
 */
package net.dorveza.DorvezaCore.papers;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CommandPaper extends BasePaper {

    private final List<String> commands;

    /**
     * Package-private, so papers are built within this package.
     */
    CommandPaper(String handle, Material material, String itemName, List<String> itemLore, boolean isEnchanted, List<String> commands) {
        super(handle, material, itemName, itemLore, isEnchanted);
        this.commands = commands;
    }

    @Override
    public Type getType() {
        return Type.COMMAND;
    }

    @Override
    public boolean redeem(Player player, ItemStack item) {
        // Listeners see the event before any command runs; a cancel returns false, which
        // PaperListener treats as not redeemed.
        PaperRedeemEvent evt = new PaperRedeemEvent(item, player);
        Bukkit.getPluginManager().callEvent(evt);
        if (evt.isCancelled())
            return false;
        for (String command : commands)
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()));
        return true;
    }
}
