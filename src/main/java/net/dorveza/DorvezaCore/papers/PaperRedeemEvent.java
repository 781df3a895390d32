/*
 * Cancellable Bukkit event carrying the redeemed item and the player, with the usual shared static
 * handler list.
 */
package net.dorveza.DorvezaCore.papers;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Fired when a player redeems a paper; cancelled, the paper is not redeemed.
 */
public class PaperRedeemEvent extends Event implements Cancellable {
    private static HandlerList handlers = new HandlerList();
    private final ItemStack item;
    private final Player player;
    /**
     * Starts false; CommandPaper checks it after firing and skips its commands when set.
     */
    private boolean cancelled;

    public PaperRedeemEvent(ItemStack item, Player player) {
        this.item = item;
        this.player = player;
    }

    public ItemStack getItem() {
        return item;
    }

    public Player getPlayer() {
        return player;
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
