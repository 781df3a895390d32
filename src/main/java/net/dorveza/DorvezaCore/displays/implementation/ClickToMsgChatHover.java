/*
 * Chat modifier that gives every sender's name a hover hint and a click action. The click fills
 * the viewer's chat box with a private message command addressed to the sender.
 */
package net.dorveza.DorvezaCore.displays.implementation;

import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.dorveza.DorvezaCore.displays.ChatModifier;

import org.bukkit.entity.Player;

public class ClickToMsgChatHover extends ChatModifier.Modifier {

    public ClickToMsgChatHover() {
        super(99);
    }

    @Override
    public List<String> getHoverText(Player player, Player viewer) {
        return Collections.singletonList("Click to private message.");
    }

    @Override
    public ClickEvent getClickAction(Player player, Player viewer) {
        // The trailing space lets the viewer type the message straight after the name.
        return new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + player.getName() + " ");
    }

    @Override
    public String getChatPrefix(Player sender, Player viewer) {
        return null;
    }

}
