/*
 * Enables the FAQ feature: registers its messages, creates the /faq command, and hooks a chat
 * listener whose list of prompted players is loaded at startup and written back to the database on
 * disable.
 */
package net.dorveza.DorvezaCore.faq;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.faq.command.FaqCommand;

import org.bukkit.Bukkit;

public class FaqComponent extends Component {
    private FaqListener listener;

    public FaqComponent(DorvezaCorePlugin plugin) {
        super("faq", plugin, true);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        Messages.loadMessages();

        new FaqCommand();
        listener = new FaqListener();
        Bukkit.getServer().getPluginManager().registerEvents(listener, DorvezaCorePlugin.getInstance());
        listener.load();
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Saves the players who were prompted during this run.
        listener.updateDatabase();
    }
}
