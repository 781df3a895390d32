/*
 * On enable, this module creates the /report and /reports commands and subscribes a RedisHandler
 * to the "Reports" channel, so that incoming messages fill the shared report store.
 */
package net.dorveza.DorvezaCore.reportguis;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.reportguis.command.ReportCommand;
import net.dorveza.DorvezaCore.reportguis.command.ReportsCommand;

public class ReportsGuiComponent extends Component {
    private final DorvezaCorePlugin plugin;

    public ReportsGuiComponent(DorvezaCorePlugin plugin) {
        super("reportsgui", plugin);
        this.plugin = plugin;
    }

    @Override
    public void onEnable() {
        super.onEnable();
        new ReportCommand();
        new ReportsCommand();

        //listeners
        DorvezaCorePlugin.getInstance().getJedisSubscriber().subscribe(new RedisHandler(), "Reports");

    }

    @Override
    public void onDisable() {
        super.onDisable();
    }
}
