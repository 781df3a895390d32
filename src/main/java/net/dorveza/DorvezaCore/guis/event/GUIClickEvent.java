/*
 * Cancellable Bukkit event carrying a player, an action and its value. Its shared static handler
 * list is returned by both the instance and the static accessor.
 */
package net.dorveza.DorvezaCore.guis.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GUIClickEvent extends Event implements Cancellable {
    private static HandlerList handlers = new HandlerList();
    private final Player player;
    private final String action;
    private final String actionValue;
    private boolean cancelled;

    public GUIClickEvent(Player player, String action, String actionValue) {
        this.player = player;
        this.action = action;
        this.actionValue = actionValue;
    }

    public Player getPlayer() {
        return player;
    }

    public String getAction() {
        return action;
    }

    public String getActionValue() {
        return actionValue;
    }

    /**
     * Joined with one space: action "open" and value "shop" give "open shop", and a null value
     * gives "open null".
     */
    public String getActionName() {
        return action + " " + actionValue;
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
