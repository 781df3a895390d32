/*
 * Component that is loaded automatically; enabling it installs the ItemRegistryImpl as the shared
 * ItemRegistry, then creates the antidupe info command.
 */
package net.dorveza.DorvezaCore;

import net.dorveza.DorvezaCore.antidupe.AntidupeInfoCommand;
import net.dorveza.DorvezaCore.antidupe.ItemRegistryImpl;
import net.dorveza.api.antidupe.ItemRegistry;

public class AntiDupeComponent extends Component {

    public AntiDupeComponent(DorvezaCorePlugin plugin) {
        super("antidupe", plugin, true);
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // The registry instance is set before the command is created, so the command never runs
        // without it.
        ItemRegistry.setInstance(new ItemRegistryImpl());
        new AntidupeInfoCommand();
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }
}
