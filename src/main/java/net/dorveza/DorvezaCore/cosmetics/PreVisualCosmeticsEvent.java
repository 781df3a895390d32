/*
 * Cancellable Bukkit event carrying a player and a location. It follows the Bukkit handler
 * pattern: the static list is returned by both the instance and the static accessor.
 */
package net.dorveza.DorvezaCore.cosmetics;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a visual cosmetic (join fireworks, teleport effects) plays for a player at a location.
 */
public class PreVisualCosmeticsEvent extends Event implements Cancellable {
    /**
     * Shared by all instances, as Bukkit looks up handlers per event class through getHandlerList.
     */
    private static HandlerList handlers = new HandlerList();
    private final Player player;
    private final Location location;
    /**
     * Starts false; a listener sets it to cancel the cosmetic.
     */
    private boolean cancelled;

    public PreVisualCosmeticsEvent(Player player, Location location) {
        this.player = player;
        this.location = location;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getLocation() {
        return location;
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
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
