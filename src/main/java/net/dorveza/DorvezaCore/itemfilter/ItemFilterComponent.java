/*
 * Enabling this component creates the itemfilter command and registers one listener instance that
 * handles joins, quits, item pickups and closes of the add-items inventory.
 */
package net.dorveza.DorvezaCore.itemfilter;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;

public class ItemFilterComponent extends Component {

    public ItemFilterComponent(DorvezaCorePlugin plugin) {
        super("itemfilter", plugin, true);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        new ItemFilterCommand();

        Bukkit.getPluginManager().registerEvents(new ItemFilterListener(), DorvezaCorePlugin.getInstance());
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }

}
