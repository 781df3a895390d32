/*
 * Base Bukkit event for a player's progress toward achievements of one type. AchievementsHandler
 * looks up achievements by getType and asks matcher whether each is met. After granting one, it
 * calls giveReward on the main thread. Subclasses supply matcher and may override giveReward.
 */
package net.dorveza.DorvezaCore.leveling.achievements;

import java.util.regex.Matcher;

import net.dorveza.DorvezaCore.leveling.LevelingComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class CoreAchievementEvent extends Event {

    /**
     * getHandlers and getHandlerList both return this static field, so every subclass shares one
     * HandlerList.
     */
    private static HandlerList handlerList = new HandlerList();
    private final String type;
    private final Player player;

    public CoreAchievementEvent(Player player, String type) {
        this.player = player;
        this.type = type;
    }

    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public String getType() {
        return type;
    }

    public Player getPlayer() {
        return player;
    }

    public abstract boolean matcher(Achievement achievement);

    public void giveReward(Achievement achievement) {
        //Default message, if not overridden
        getPlayer().sendMessage(LevelingComponent.tl("achievement.default")
                .replaceAll("%player%", Matcher.quoteReplacement(getPlayer().getDisplayName()))
                .replaceAll("%ach%", Matcher.quoteReplacement(achievement.getDisplayName())));
    }

}
