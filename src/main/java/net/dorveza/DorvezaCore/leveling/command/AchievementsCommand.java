/*
 * Handles /achievements by opening the GUI named "Servers" for the sending player. It sets the
 * extra value "isLeveling" on that inventory's holder through the callback given to openGUI.
 */
package net.dorveza.DorvezaCore.leveling.command;

import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.guis.data.GUIInventoryHolder;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@NoConsole
public class AchievementsCommand extends DorvezaCommand {

    public AchievementsCommand() {
        super("achievements");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        GUI.openGUI("Servers", (Player) sender, (inventory -> ((GUIInventoryHolder) inventory.getHolder()).setExtra("isLeveling")));
    }

}
