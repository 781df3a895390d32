/*
 * Registers the "titlereload" command, which reloads the titles component and confirms with a
 * localized message.
 */
package net.dorveza.DorvezaCore.titles.command;

import net.dorveza.DorvezaCore.titles.TitlesComponent;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.command.CommandSender;

@Permissible("dorveza.core.titles.reload")
public class TitleReload extends DorvezaCommand {

    private final TitlesComponent component;

    public TitleReload(TitlesComponent component) {
        super("titlereload");
        this.component = component;
    }

    /**
     * The Permissible annotation on the class names the permission required; the method itself
     * performs no check.
     */
    @Override
    public void onCommand(CommandSender sender, String[] args) {
        component.softReload();
        sender.sendMessage(TitlesComponent.tl("reloaded"));
    }
}
