/*
 * Handles /itemfilter by opening page one of the sender's filter GUI, behind a permission
 * annotation and marked not for console use.
 */
package net.dorveza.DorvezaCore.itemfilter;

import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Permissible("dorveza.core.item-filter-command")
@NoConsole
public class ItemFilterCommand extends DorvezaCommand {
    public ItemFilterCommand() {
        super("itemfilter");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // The cast to Player assumes the sender is a player, who is both the owner of the filter
        // shown and the viewer.
        new ItemFilterGUI((Player) sender, 1).open((Player) sender);
    }
}
