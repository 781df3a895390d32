/* Stand-in for the Verus anticheat API (no registry serves it): fired when a player fails a check. */
package me.levansj01.verus.api.events;

import me.levansj01.verus.api.check.Check;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ViolationEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Check check;
    private final int violations;
    private boolean cancelled;

    public ViolationEvent(Player player, Check check, int violations) {
        this.player = player;
        this.check = check;
        this.violations = violations;
    }

    public Player getPlayer() {
        return player;
    }

    public Check getCheck() {
        return check;
    }

    public int getViolations() {
        return violations;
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
