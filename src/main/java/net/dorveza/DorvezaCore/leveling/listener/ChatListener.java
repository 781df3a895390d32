/*
 * Prefixes each chat message's format with the sender's level in brackets, such as [12], ahead of
 * the usual format.
 */
package net.dorveza.DorvezaCore.leveling.listener;

import net.dorveza.DorvezaCore.DorvezaPlugin;
import net.dorveza.DorvezaCore.leveling.data.LevelingData;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    private final DorvezaPlugin plugin;

    public ChatListener(DorvezaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Lowest priority runs first, so later chat handlers see and build on the prefixed format;
     * cancelled chats are skipped.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        LevelingData.Data data = LevelingData.getData(event.getPlayer().getUniqueId());
        if (data != null) {
            event.setFormat("[" + data.getLevel() + "] " + event.getFormat());
        }
    }
}
