/*
 * Bukkit event carrying a vote count, with the shared static handler list that Bukkit's event
 * system requires every event class to expose.
 */
package net.dorveza.DorvezaCore.information;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GoalIncreaseEvent extends Event {

    private static HandlerList handlerList = new HandlerList();

    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    private int votes;

    public GoalIncreaseEvent(int votes) {
        this.votes = votes;
    }

    public int getVotes() {
        return votes;
    }

}
