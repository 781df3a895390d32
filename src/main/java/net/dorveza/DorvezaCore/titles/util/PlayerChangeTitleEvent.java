/*
 * Bukkit event carrying a player's UUID and new title text, with the usual shared static handler
 * list.
 */
package net.dorveza.DorvezaCore.titles.util;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player's title (or custom title) changes; asynchronous when fired off the main thread.
 */
public class PlayerChangeTitleEvent extends Event {
    private static HandlerList handlers = new HandlerList();
    private final UUID uuid;
    private final String title;

    public PlayerChangeTitleEvent(UUID uuid, String title) {
        // Bukkit requires an event to be fired on the thread matching its async flag, so it must
        // be fired on the thread that built it.
        super(!Bukkit.getServer().isPrimaryThread());
        this.uuid = uuid;
        this.title = title;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
