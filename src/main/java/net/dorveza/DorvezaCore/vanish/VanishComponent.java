/*
 * Vanish feature component: on enable it registers the listener that syncs vanish state with
 * Redis; disable only defers to the base component.
 */
package net.dorveza.DorvezaCore.vanish;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class VanishComponent extends Component {

    private final DorvezaCorePlugin plugin;

    public VanishComponent(DorvezaCorePlugin plugin) {
        super("vanish", plugin);
        this.plugin = plugin;
    }

    @Override
    public void onEnable() {
        super.onEnable();

        plugin.registerListeners(new RedisHandler());
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }

}
