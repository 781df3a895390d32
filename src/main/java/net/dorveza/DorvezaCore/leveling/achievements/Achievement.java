/*
 * Holds one achievement definition read from the database: its type, handle, colored display name,
 * scope, parameter and reward JSON, and the item shown in a menu. The constructor turns the item
 * JSON into an ItemStack through Bukkit configuration deserialization. When that JSON gives no map
 * or fails to deserialize, a bedrock item is used instead. Callers get copies of the item, never
 * the stored one.
 */
package net.dorveza.DorvezaCore.leveling.achievements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.dorveza.DorvezaCore.utility.CoreUtil;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Achievement {
    private final JsonObject jsonRewards;
    private ItemStack guiItem;
    private final Integer guiPosition;
    private final String instance;

    private String type;
    private String name;
    private String displayName;
    private boolean isGlobal;
    private JsonObject jsonParams;

    public Achievement(String instance, String type, String name, String displayName, boolean isGlobal, JsonObject jsonParams, JsonObject jsonRewards, Integer guiPosition, JsonElement jsonItem) {
        this.instance = instance;
        this.type = type;
        this.name = name;
        // Codes written with & become section-sign color codes, e.g. "&aMiner" becomes a green
        // "Miner"; a null display name stays null.
        if (displayName != null) this.displayName = ChatColor.translateAlternateColorCodes('&', displayName);
        this.isGlobal = isGlobal;
        this.jsonParams = jsonParams;
        this.jsonRewards = jsonRewards;
        this.guiPosition = guiPosition;
        // The result is cast to a map below; a null result takes the bedrock branch.
        Object o = CoreUtil.jsonAsMap(jsonItem);
        if (o == null) {
            this.guiItem = new ItemStack(Material.BEDROCK);
        } else {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) o;
                // The "==" key tells ConfigurationSerialization which class to build; the nested
                // meta map is tagged and deserialized first so the ItemStack receives an ItemMeta
                // object rather than a raw map.
                map.put("==", "org.bukkit.inventory.ItemStack");
                if (map.containsKey("meta")) {
                    ((Map<String, Object>) map.get("meta")).put("==", "ItemMeta");
                    ConfigurationSerializable meta = ConfigurationSerialization.deserializeObject(((Map<String, Object>) map.get("meta")));
                    map.put("meta", meta);
                }
                ItemStack is = (ItemStack) ConfigurationSerialization.deserializeObject(map);
                ItemMeta itemMeta = is.getItemMeta();
                // Adding every ItemFlag hides attributes, enchantments and similar extra lines
                // from the item's tooltip.
                itemMeta.addItemFlags(ItemFlag.values());
                is.setItemMeta(itemMeta);
                this.guiItem = is;
            } catch (Exception e) {
                e.printStackTrace();
                this.guiItem = new ItemStack(Material.BEDROCK);
            }
        }
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    public JsonObject getJsonParams() {
        return jsonParams;
    }

    public JsonObject getJsonRewards() {
        return jsonRewards;
    }

    public ItemStack getItem() {
        // A clone is returned so callers can change the item without altering this shared
        // template.
        return guiItem.clone();
    }

    public Integer getGuiPosition() {
        return guiPosition;
    }

    public String getInstance() {
        return instance;
    }
}
