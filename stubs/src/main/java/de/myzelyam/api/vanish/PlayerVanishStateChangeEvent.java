/* Stand-in for the SuperVanish API (no registry serves it): fired before a player's vanish state changes. */
package de.myzelyam.api.vanish;

import java.util.UUID;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerVanishStateChangeEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID uuid;
    private final String name;
    private final boolean vanishing;
    private boolean cancelled;

    public PlayerVanishStateChangeEvent(UUID uuid, String name, boolean vanishing) {
        this.uuid = uuid;
        this.name = name;
        this.vanishing = vanishing;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean isVanishing() {
        return vanishing;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
