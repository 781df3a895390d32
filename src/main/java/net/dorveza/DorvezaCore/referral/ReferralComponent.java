/*
 * Enables the referral feature by constructing the /refer command and registering ReferralListener
 * with the server's plugin manager. Disabling only runs the base Component logic.
 */
package net.dorveza.DorvezaCore.referral;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class ReferralComponent extends Component {
    public ReferralComponent(DorvezaCorePlugin plugin) {
        super("referral", plugin, false);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        new ReferCommand();
        getPlugin().getServer().getPluginManager().registerEvents(new ReferralListener(), getPlugin());
    }

    @Override
    public void onDisable() {
        super.onDisable();

    }
}
