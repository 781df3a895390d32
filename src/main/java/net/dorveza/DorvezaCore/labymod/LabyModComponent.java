/*
 * Component named "labymod", not loaded automatically, with the default hooks that do nothing.
 */
package net.dorveza.DorvezaCore.labymod;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class LabyModComponent extends Component {

    public LabyModComponent(DorvezaCorePlugin plugin) {
        super("labymod", plugin);
    }
}
