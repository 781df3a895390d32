/*
 * Registers one setting and one message, then builds the command that reads them, so that
 * registration comes before the command exists. GREETING.getValue() and tl are called each time a
 * command runs, so a reload changes the text sent without registering anything again.
 */
package net.dorveza.DorvezaCore;

import java.util.Collections;

import net.dorveza.api.command.DorvezaCommand;
import net.dorveza.api.command.option.NoConsole;
import net.dorveza.api.command.option.Permissible;
import net.dorveza.api.command.option.SubCommand;
import net.dorveza.api.data.ConfigEntry;
import net.dorveza.api.data.CoreSettings;
import net.dorveza.api.gui.DynamicGui;
import net.dorveza.api.localization.Localization;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The README's example of the api for the network's other plugins (their onEnable calls onEnable() below):
 * a command /hub with the sub-command "menu" (alias "m") that opens a DynamicGui, a setting and a message.
 * CommandsTest runs it on the stand-in server.
 */
public final class ApiExample {

    /**
     * Category hub, name greeting and a default text; the value read back can come from a stored
     * row for this instance instead of this default.
     */
    static final ConfigEntry<String> GREETING = new ConfigEntry<>("hub", "greeting", "Welcome to the hub!");

    /**
     * Registered under the group hub, the message is looked up as "hub.menu-title".
     */
    static final Localization.Message MENU_TITLE = new Localization.Message("menu-title", "&9Hub menu");

    public static void onEnable() {
        CoreSettings.getInstance().registerSetting(GREETING);
        Localization.getInstance().registerMessages("hub", MENU_TITLE);
        // The command is built last, after the setting and the message it reads.
        new HubCommand();
    }

    /**
     * A player without hub.use gets the access-denied message instead of the greeting.
     */
    @Permissible("hub.use")
    static class HubCommand extends DorvezaCommand {
        HubCommand() {
            super("hub");
            addSubCommands(new MenuCommand());
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            sender.sendMessage(GREETING.getValue());
        }
    }

    @SubCommand
    @NoConsole
    static class MenuCommand extends DorvezaCommand {
        MenuCommand() {
            super("menu", Collections.singletonList("m"));
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            // One row, so nine slots; slot 4 is the middle one.
            DynamicGui gui = new DynamicGui(Localization.getInstance().tl("hub.menu-title"), 1);
            gui.setItemInteraction(4, new ItemStack(Material.COMPASS), (player, click) -> player.sendMessage(GREETING.getValue()));
            gui.setPlayerInventoryInteraction((player, click) -> player.sendMessage("That is your own inventory."));
            gui.setCloseInteraction((player, close) -> player.sendMessage("See you!"));
            // The cast relies on @NoConsole, which refuses the console before this runs.
            gui.open((Player) sender);
        }
    }
}
