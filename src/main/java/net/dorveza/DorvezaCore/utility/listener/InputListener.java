/*
 * Captures a player's next chat line or command for a one-shot callback. listenForInput stores the
 * callback by UUID in a shared concurrent map. Whichever handler sees that player first removes
 * the callback, cancels the event and passes on the trimmed text. Quitting discards a pending
 * callback, and a second listenForInput for the same player replaces the first.
 */
package net.dorveza.DorvezaCore.utility.listener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class InputListener implements Listener {

    /**
     * This map is written from the async chat thread and from the main thread, so it must be
     * concurrent.
     */
    private static final Map<UUID, BiConsumer<Player, String>> listeners = new ConcurrentHashMap<>();

    /**
     * Takes the player's next chat line or command (once), cancels it and hands it to the callback on the main thread.
     */
    public static void listenForInput(UUID uuid, BiConsumer<Player, String> callback) {
        listeners.put(uuid, callback);
    }

    /**
     * LOWEST runs before other listeners, so they see the event already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        // remove rather than get, so the callback fires at most once even if chat and a command
        // arrive together.
        BiConsumer<Player, String> callback = listeners.remove(event.getPlayer().getUniqueId());
        if (callback == null) {
            return;
        }

        event.setCancelled(true);
        Player player = event.getPlayer();
        String message = event.getMessage().trim();
        // Chat events arrive off the main thread, so the callback is scheduled onto it.
        new BukkitRunnable() {
            @Override
            public void run() {
                callback.accept(player, message);
            }
        }.runTask(DorvezaCorePlugin.getInstance());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        BiConsumer<Player, String> callback = listeners.remove(event.getPlayer().getUniqueId());
        if (callback == null) {
            return;
        }

        event.setCancelled(true);
        // Command events run on the main thread, so the callback is called directly. The text
        // still starts with the slash.
        callback.accept(event.getPlayer(), event.getMessage().trim());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        listeners.remove(event.getPlayer().getUniqueId());
    }
}
