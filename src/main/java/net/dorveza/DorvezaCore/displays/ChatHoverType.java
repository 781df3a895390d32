package net.dorveza.DorvezaCore.displays;

import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.entity.Player;

/**
 * Represents a type of chat hover that a player can have.
 */
@Deprecated
public abstract class ChatHoverType extends DisplayType {

    @Override
    public DisplayType.Status apply(Status status, Player viewer) {
        // Returns no status, so DisplayRunnable applies nothing to the scoreboard for this type.
        return null;
    }

    @Override
    public boolean isVisible(Player player) {
        // Always visible.
        return true;
    }

    @Override
    public Type getType() {
        return Type.CHAT_HOVER;
    }

    /**
     * Creates a chat hover type.
     *
     * @param position position that determines the order in which the hover types are applied
     */
    public ChatHoverType(int position) {
        super(position);
    }

    public abstract List<String> getHoverText(Player target, Player viewer);

    public abstract ClickEvent getClickAction(Player target, Player viewer);

    public abstract String getChatPrefix(Player target, Player viewer);

    /**
     * Called by reflection from DisplayRunnable by the name "init"; it must stay static, with no
     * arguments, and declared in this class.
     */
    public static DisplayType.Status init() {
        return null;
    }

    public static class Listener implements org.bukkit.event.Listener {
    }
}
