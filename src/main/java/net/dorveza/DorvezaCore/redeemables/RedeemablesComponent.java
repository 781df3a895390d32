/*
 * Ties redeemables to the component lifecycle: enabling loads the rewards and starts the minute
 * timer, and disabling cancels that timer.
 */
package net.dorveza.DorvezaCore.redeemables;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class RedeemablesComponent extends Component {
    public RedeemablesComponent(DorvezaCorePlugin plugin) {
        super("redeemables", plugin);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        Redeemable.load();
    }

    @Override
    public void onDisable() {
        super.onDisable();

        Redeemable.stop();
    }
}
