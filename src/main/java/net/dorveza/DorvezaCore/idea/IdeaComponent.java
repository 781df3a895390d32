/*
 * Adds an "idea" command that replies with a random idea from IdeaFactory, registers its message
 * under "dorveza.idea" on enable, and cancels the factory's repeating task on disable.
 */
package net.dorveza.DorvezaCore.idea;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;

import org.bukkit.command.CommandSender;

public class IdeaComponent extends Component {

    private static final Localization.Message IDEA = new Localization.Message("idea", "&bHere's your idea: &6%idea%");

    public IdeaComponent(DorvezaCorePlugin plugin) {
        super("idea", plugin, false);
    }

    @Override
    public void onEnable() {
        super.onEnable();
        Localization.getInstance().registerMessages("dorveza.idea", IDEA);

        // Called only for its side effect: creating the singleton schedules its load task, so
        // ideas can be ready before the first command arrives.
        IdeaFactory.getInstance();
        new DorvezaCommand("idea") {
            @Override
            public void onCommand(CommandSender sender, String[] args) {
                IDEA.msg(sender, "%idea%", IdeaFactory.getInstance().getRandom());
            }
        };
    }

    @Override
    public void onDisable() {
        super.onDisable();
        IdeaFactory.getInstance().kill();
    }

}
