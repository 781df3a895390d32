/*
 * Component named "skincache", not loaded automatically, with the default hooks that do nothing.
 */
package net.dorveza.DorvezaCore.skincache;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class SkinCacheComponent extends Component {

    public SkinCacheComponent(DorvezaCorePlugin plugin) {
        super("skincache", plugin);
    }
}
