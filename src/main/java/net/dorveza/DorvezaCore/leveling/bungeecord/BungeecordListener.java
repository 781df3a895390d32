/*
 * Receives plugin messages sent to this plugin and branches on the lower-cased channel name; the
 * player and message bytes are not read here.
 */
package net.dorveza.DorvezaCore.leveling.bungeecord;

import net.dorveza.DorvezaCore.DorvezaPlugin;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class BungeecordListener implements PluginMessageListener {

    private final DorvezaPlugin plugin;

    public BungeecordListener(final DorvezaPlugin plugin) {
        this.plugin = plugin;
    }


    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        // Lower-casing makes the match ignore case, so case labels are compared against the
        // lower-cased name.
        switch (channel.toLowerCase()) {
            case "Playtime":

                break;
        }
    }
}
