/*
 * Starts the shared experience-value cache and its event listener on enable, and cancels the
 * cache's periodic reload on disable.
 */
package net.dorveza.DorvezaCore.customexperience;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class CustomExperienceComponent extends Component {

    public CustomExperienceComponent(DorvezaCorePlugin plugin) {
        super("customexperience", plugin, true);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // Forces the singleton to be built, which runs the first database load and schedules the
        // reload, before the listener can query it.
        CustomExperienceData.getInstance();

        getPlugin().getServer().getPluginManager().registerEvents(new CustomExperienceListener(), getPlugin());
    }

    @Override
    public void onDisable() {
        super.onDisable();

        CustomExperienceData.getInstance().stop();
    }
}
