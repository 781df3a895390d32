/*
 * Static registry of buttons keyed by getId. Registering a button whose id is already taken
 * replaces the earlier one, and all returns the live map rather than a copy.
 */
package net.dorveza.DorvezaCore.guis.data;

import java.util.HashMap;
import java.util.Map;

public class Buttons {

    private static Map<String, Button> buttons = new HashMap<>();

    public static void registerButton(Button button){
        buttons.put(button.getId(), button);
    }

    public static Button getButton(String id){
        return buttons.getOrDefault(id, null);
    }

    public static void clear(){
        buttons.clear();
    }

    public static Map<String, Button> all(){
        return buttons;
    }

}
