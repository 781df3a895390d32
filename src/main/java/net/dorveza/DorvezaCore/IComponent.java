/*
 * Contract of a plugin component: a name, an autoload flag and lifecycle hooks.
 */
package net.dorveza.DorvezaCore;

public interface IComponent {

    String getName();

    boolean autoload();

    boolean onLoad();

    void onEnable();

    void onDisable();
}
