/*
 * Base class for plugin components, holding a name, the owning plugin and an autoload flag, with
 * hooks that do nothing and an onLoad that succeeds.
 */
package net.dorveza.DorvezaCore;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class Component implements IComponent {

    private final String name;

    private final JavaPlugin plugin;

    private final boolean autoload;

    /**
     * Components built with this constructor do not load automatically.
     */
    public Component(String name, JavaPlugin plugin) {
        this(name, plugin, false);
    }

    public Component(String name, JavaPlugin plugin, boolean autoload) {
        this.name = name;
        this.plugin = plugin;
        this.autoload = autoload;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean autoload() {
        return autoload;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    @Override
    public boolean onLoad() {
        return true;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
