/*
 * Holds a fixed item and the click action data for a menu button, and returns the same ItemStack
 * for every player, ignoring the target passed to getItem. The action comes either already split
 * into action and value, or, in the deprecated constructor, parsed from one space-separated
 * string. Permission, message and sound are optional and stay null unless passed in.
 */
package net.dorveza.DorvezaCore.guis.data;

import com.google.common.base.Joiner;

import java.util.Arrays;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BaseButton implements Button{

    private String group;
    private ItemStack item;
    private String action;
    private String actionValue;
    private String actionPermission = null, actionMessage = null;
    private Sound sound = null;

    @Deprecated
    public BaseButton(String id, ItemStack item, String action){
        group = id;
        this.item = item;
        // The first word becomes the action and the rest is rejoined with single spaces, so "open
        // shop main" gives action "open" and actionValue "shop main"; with a single word,
        // actionValue stays null.
        String[] splitAction = action.split(" ");
        if(splitAction.length > 0)
            this.action = splitAction[0];
        if(splitAction.length > 1)
            this.actionValue = Joiner.on(" ").join(Arrays.copyOfRange(splitAction, 1, splitAction.length));
    }

    public BaseButton(String id,
                      ItemStack item,
                      String action,
                      String actionValue,
                      String actionPermission,
                      String actionMessage, Sound sound){
        this.group = id;
        this.item = item;
        this.action = action;
        this.actionValue = actionValue;
        this.actionPermission = actionPermission;
        this.actionMessage = actionMessage;
        this.sound = sound;
    }

    @Override
    public String getId() {
        return group;
    }

    @Override
    public ItemStack getItem(Player target) {
        // The target player is ignored; the item does not vary per player.
        return getItem();
    }

    public ItemStack getItem(){
        return item;
    }

    @Deprecated
    public String getActionId(){
        return action + " " + actionValue;
    }

    public String getAction() {
        return action;
    }

    public String getActionValue() {
        return actionValue;
    }

    @Override
    public String getActionPermission() {
        return actionPermission;
    }

    @Override
    public String getActionMessage() {
        return actionMessage;
    }

    @Override
    public Sound getSound() {
        return sound;
    }
}
