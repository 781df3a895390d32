/*
 * Carries a player's UUID, name, previous level and new level to the listeners of a level change.
 * The handler list is static, so every instance shares it, as Bukkit events require.
 */
package net.dorveza.DorvezaCore.leveling.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LevelUpEvent extends Event {
    private static HandlerList handlers = new HandlerList();
    private final UUID uuid;
    private final String playerName;
    private final Integer oldLevel, level;

    public LevelUpEvent(UUID uuid, String playerName, Integer oldLevel, Integer level) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.oldLevel = oldLevel;
        this.level = level;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public Integer getOldLevel() {
        return oldLevel;
    }

    public Integer getLevel() {
        return level;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit looks this static method up when registering listeners for this event type, so it
     * must return the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
