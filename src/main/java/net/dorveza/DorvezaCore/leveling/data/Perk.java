/*
 * Describes a perk by id, display name, description and one of three types. Perks are looked up by
 * id in a static map, and an unknown id returns null.
 */
package net.dorveza.DorvezaCore.leveling.data;

import java.util.HashMap;
import java.util.Map;

public class Perk {

    enum Type {
        COMMAND,
        CHAT_PREFIX,
        CHAT_SUFFIX
    }

    private String perkId;
    private String perkDisplayName;
    private String perkDescription;
    private Type perkType;

    private static Map<String, Perk> byId = new HashMap<>();

    public static Perk getById(String perkId) {
        return byId.getOrDefault(perkId, null);
    }

}
