/*
 * Component named "killfeed", not loaded automatically, with the default hooks that do nothing.
 */
package net.dorveza.DorvezaCore.killfeed;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class KillFeedComponent extends Component {

    public KillFeedComponent(DorvezaCorePlugin plugin) {
        super("killfeed", plugin);
    }
}
