/*
 * Component named "poll", not loaded automatically, with the default hooks that do nothing.
 */
package net.dorveza.DorvezaCore.poll;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class PollComponent extends Component {

    public PollComponent(DorvezaCorePlugin plugin) {
        super("poll", plugin);
    }
}
