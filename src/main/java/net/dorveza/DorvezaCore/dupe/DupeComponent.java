/*
 * Component that is not loaded automatically; enabling it registers a DupeListener with the owning
 * plugin.
 */
package net.dorveza.DorvezaCore.dupe;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class DupeComponent extends Component {

    public DupeComponent(DorvezaCorePlugin plugin) {
        super("dupe", plugin, false);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // A new listener is created on each enable.
        getPlugin().getServer().getPluginManager().registerEvents(new DupeListener(), getPlugin());
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }
}
