/*
 * Base for buttons whose item a subclass computes per player through getItem(Player), while
 * action, permission, message and sound are fixed data. A static map indexes instances by id; the
 * deprecated constructor fills it and getButton looks it up. Action and value default to empty
 * strings, and permission, message and sound default to null.
 */
package net.dorveza.DorvezaCore.guis.data;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class ConditionalButton implements Button{

    private static Map<String, ConditionalButton> map = new HashMap<>();

    private String id;
    /**
     * The empty-string defaults keep both fields non-null after the deprecated constructor when
     * the action string has no second word.
     */
    private String action = "", actionValue = "";
    private String actionPermission = null, actionMessage = null;
    private Sound sound = null;

    @Deprecated
    public ConditionalButton(String id, String action){
        this.id = id;
        // "give diamond 5" gives action "give" and actionValue "diamond"; words after the second
        // are dropped.
        String[] splitAction = action.split(" ");
        if(splitAction.length > 0)
            this.action = splitAction[0];
        if(splitAction.length > 1)
            this.actionValue = splitAction[1];

        // Registering here makes the instance reachable through getButton before the subclass
        // constructor has finished.
        map.put(id, this);
    }

    public ConditionalButton(String id,
                      String action,
                      String actionValue,
                      String actionPermission,
                      String actionMessage,
                      Sound sound){
        this.id = id;
        this.action = action;
        this.actionValue = actionValue;
        this.actionPermission = actionPermission;
        this.actionMessage = actionMessage;
        this.sound = sound;
    }

    public String getId() {
        return id;
    }

    public abstract ItemStack getItem(Player player);

    @Deprecated
    public String getActionId(){
        return action + " " + actionValue;
    }

    public static ConditionalButton getButton(String id){
        return map.getOrDefault(id, null);
    }

    public static void clear(){
        map.clear();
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
