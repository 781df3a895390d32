/*
 * Leveling component, not loaded automatically. Enabling it registers the leveling messages,
 * initialises Level and AchievementsHandler, then registers the leveling listeners and commands.
 * It also starts a BalanceListener timer that disabling cancels. tl reads messages under the
 * "dorveza.leveling." prefix.
 */
package net.dorveza.DorvezaCore.leveling;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.leveling.achievements.AchievementsHandler;
import net.dorveza.DorvezaCore.leveling.achievements.implementation.BalanceListener;
import net.dorveza.DorvezaCore.leveling.command.AchievementsCommand;
import net.dorveza.DorvezaCore.leveling.command.ExperienceCommand;
import net.dorveza.DorvezaCore.leveling.command.ProfileCommand;
import net.dorveza.DorvezaCore.leveling.data.Level;
import net.dorveza.DorvezaCore.leveling.listener.ChatListener;
import net.dorveza.DorvezaCore.leveling.listener.DataListener;
import net.dorveza.DorvezaCore.leveling.listener.GUIListener;
import net.dorveza.DorvezaCore.leveling.listener.LevelListener;

public class LevelingComponent extends Component {

    private final DorvezaCorePlugin plugin;
    /**
     * Set only in onEnable; onDisable assumes onEnable ran.
     */
    private BalanceListener balanceListener;

    public LevelingComponent(DorvezaCorePlugin plugin) {
        super("leveling", plugin);
        this.plugin = plugin;
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // Messages are registered first, so the defaults exist before any listener or command
        // looks them up.
        loadMessages();

        Level.init();
        AchievementsHandler.init();

        plugin.registerListeners(new DataListener(plugin), new ChatListener(plugin), new LevelListener(plugin), new GUIListener(plugin));

        new ProfileCommand(plugin);
        new AchievementsCommand();
        // getCommand returns null unless "netxp" is declared in the plugin's plugin.yml, so that
        // entry is required here.
        plugin.getCommand("netxp").setExecutor(new ExperienceCommand(plugin));

        balanceListener = new BalanceListener(plugin);
        // Runs on the main thread every 20 ticks, about once a second, starting one second after
        // enable.
        balanceListener.runTaskTimer(plugin, 20, 20);
    }

    private void loadMessages() {
        // Keys become "dorveza.leveling.<key>". Texts use & colour codes, with %s or named
        // placeholders such as %player% and %bal% for callers to fill in.
        Localization.getInstance().registerMessages("dorveza.leveling",
                new Localization.Message("level-up", "&b%s &7has reached level &a%s&7!"),

                new Localization.Message("netxp.usage", "&cUsage: /netxp <give|take|set|bal> <player> [amount]"),
                new Localization.Message("netxp.failed", "&cFailed to load data for that player."),
                new Localization.Message("netxp.invalid-number", "&cThat's not a valid number."),
                new Localization.Message("netxp.points-required", "&cPlease give an amount."),
                new Localization.Message("netxp.assigned", "&aExperience set!"),
                new Localization.Message("netxp.balance", "&b%player% &7has &a%bal% &7experience."),

                new Localization.Message("achievement.default", "&a%player% completed the achievement &f%ach%&a!")
        );
    }

    public static String tl(String path) {
        // For example, tl("netxp.usage") looks up "dorveza.leveling.netxp.usage".
        return Localization.getInstance().tl("dorveza.leveling." + path);
    }

    @Override
    public void onDisable() {
        super.onDisable();

        // Cancelling stops the repeating balance task, so it doesn't keep running after the
        // component is disabled.
        balanceListener.cancel();
    }
}
