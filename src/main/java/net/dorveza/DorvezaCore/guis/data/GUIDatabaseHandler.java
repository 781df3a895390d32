/*
 * Reads GUI definitions, button items and button slot positions from three database tables,
 * keeping only rows whose Instance is NULL, 'global' or this server's instance, and joins them
 * into GUIs, and can write the current buttons back as new rows. getButtons, getGuis and
 * getMapping each open their own connection and return maps keyed by item group or GUI name.
 * loadAll calls all three, then links each GUI's slot entries to buttons through the shared group
 * name before passing them to GUI.newGUI. Any SQLException is rethrown wrapped in a
 * RuntimeException.
 */
package net.dorveza.DorvezaCore.guis.data;

import com.google.common.base.Joiner;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.utility.Pair;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Handles all the database access for populating the Button system
 */
public class GUIDatabaseHandler {

    /**
     * Get all the Buttons from the database
     *
     * @return Map with definitions from the database
     */
    public static Map<String, Button> getButtons() {
        // Keyed by ItemGroup, so if two matching rows share a group the one read last replaces the
        // other, and the query sets no row order.
        Map<String, Button> mutableResults = new HashMap<>();

        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String query = "SELECT * FROM dorveza_gui_button WHERE Instance IS NULL OR Instance = 'global' OR Instance = ?";
            try (PreparedStatement statement = connection.prepareStatement(query)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());
                ResultSet results = statement.executeQuery();

                while (results.next()) {
                    String group = results.getString("ItemGroup");
                    String item = results.getString("Item");
                    Material material;
                    try {
                        // An unknown material name falls back to AIR, which skips all item meta
                        // below and is skipped again when persisting.
                        material = Material.valueOf(item.toUpperCase());
                    } catch (IllegalArgumentException e) {
                        material = Material.AIR;
                    }

                    // JDBC getShort returns 0 for SQL NULL, so a missing durability becomes 0.
                    short durability = results.getShort("ItemDurability");
                    String lore = results.getString("ItemLore");
                    // Colour codes are translated before the split, so "&aHello\n&bWorld" gives
                    // two lore lines that each keep their own colour.
                    if (lore != null) lore = ChatColor.translateAlternateColorCodes('&', lore);
                    List<String> loreList;
                    if (lore != null) {
                        loreList = new ArrayList<>(Arrays.asList(lore.split("\n")));
                    } else {
                        loreList = new ArrayList<>();
                    }
                    boolean enchanted = results.getBoolean("ItemEnchanted");
                    String name = results.getString("ItemName");
                    if (name != null) name = ChatColor.translateAlternateColorCodes('&', name);
                    int amount = results.getInt("ItemAmount");
                    // getInt also returns 0 for SQL NULL, so both a missing amount and an explicit
                    // 0 give a stack of 1.
                    if (amount == 0) amount = 1;

                    String action = results.getString("ItemAction");
                    String actionValue = results.getString("ItemActionValue");
                    String itemActionPermission = results.getString("ItemActionPermission");
                    String itemActionSound = results.getString("ItemActionSound");
                    Sound itemSound;
                    // A NULL or unrecognised sound name leaves the button with no sound instead of
                    // failing the whole load.
                    if (itemActionSound == null) {
                        itemSound = null;
                    } else {
                        try {
                            itemSound = Sound.valueOf(itemActionSound.toUpperCase());
                        } catch (IllegalArgumentException e) {
                            itemSound = null;
                        }
                    }

                    String itemActionMessage = results.getString("ItemActionMessage");


                    ItemStack itemStack = new ItemStack(material, amount, durability);
                    // AIR cannot carry meta, so name, lore, flags and glow are only applied to
                    // real items.
                    if (material != Material.AIR) {
                        // Meta is created first so that getItemMeta below returns an object that
                        // can be edited.
                        if (!itemStack.hasItemMeta()) itemStack.setItemMeta(Bukkit.getItemFactory().getItemMeta(itemStack.getType()));
                        ItemMeta meta = itemStack.getItemMeta();
                        meta.setLore(loreList);
                        meta.setDisplayName(name);
                        // Adding every flag also hides enchantments, so the enchant on the next
                        // line shows only as a glow with no visible enchantment line.
                        meta.addItemFlags(ItemFlag.values());
                        // The final true allows level 10 even though it is above the enchantment's
                        // normal maximum.
                        if (enchanted) meta.addEnchant(Enchantment.DURABILITY, 10, true);
                        itemStack.setItemMeta(meta);
                    }

                    mutableResults.put(group, new BaseButton(group, itemStack, action, actionValue, itemActionPermission, itemActionMessage, itemSound));
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mutableResults;
    }

    /**
     * Class to hold the GUI data internally
     */
    private static class GUIData {
        /**
         * The fields are set once by the constructor and only read through the getters.
         */
        private String guiName;
        private String inventoryName;
        private int size;
        private Sound sound;
        private String inventoryOpenMessage = null;

        /**
         * Constructor for the GUIData
         *
         * @param guiName             of the GUI
         * @param inventoryName       of the GUI
         * @param size                of the GUI (in slots)
         * @param sound               played when the GUI is opened
         * @param inventoryOpenMessage message sent to a player when opening the GUI
         */
        public GUIData(String guiName, String inventoryName, int size, Sound sound, String inventoryOpenMessage) {
            this.guiName = guiName;
            this.size = size;
            this.sound = sound;
            // A NULL open message or inventory name stays null; only present strings get their '&'
            // codes translated.
            if (inventoryOpenMessage != null)
                this.inventoryOpenMessage = ChatColor.translateAlternateColorCodes('&', inventoryOpenMessage);
            if (inventoryName != null)
                this.inventoryName = ChatColor.translateAlternateColorCodes('&', inventoryName);
        }

        public String getGuiName() {
            return guiName;
        }

        public String getInventoryName() {
            return inventoryName;
        }

        public int getSize() {
            return size;
        }

        public Sound getSound() {
            return sound;
        }

        public String getInventoryOpenMessage() {
            return inventoryOpenMessage;
        }
    }

    /**
     * Get all the GUIs from the database
     *
     * @return Map of GUI name to GUI data
     */
    public static Map<String, GUIData> getGuis() {
        Map<String, GUIData> mutableResults = new HashMap<>();

        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String query = "SELECT * FROM dorveza_gui WHERE Instance IS NULL OR Instance = 'global' OR Instance = ?";
            try (PreparedStatement statement = connection.prepareStatement(query)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());
                ResultSet results = statement.executeQuery();

                while (results.next()) {
                    String guiName = results.getString("GuiName");
                    String inventoryName = results.getString("InventoryName");
                    int slots = results.getInt("InventoryRows");
                    // Rows become slots, e.g. 3 rows gives 27 slots.
                    slots = slots * 9;
                    // A NULL row count reads as 0, so it and an explicit 0 both fall back to a
                    // single row of 9 slots.
                    if (slots == 0) slots = 9;

                    String inventoryOpenSound = results.getString("InventoryOpenSound");
                    Sound sound;
                    try {
                        // Unlike getButtons, the null check sits inside the try, but the result is
                        // the same: NULL or unknown names give no sound.
                        if (inventoryOpenSound == null) {
                            sound = null;
                        } else {
                            sound = Sound.valueOf(inventoryOpenSound.toUpperCase());
                        }
                    } catch (IllegalArgumentException e) {
                        sound = null;
                    }
                    String inventoryOpenMessage = results.getString("InventoryOpenMessage");
                    // Keyed by GuiName, so a later row with the same name replaces an earlier one.
                    mutableResults.put(guiName, new GUIData(guiName, inventoryName, slots, sound, inventoryOpenMessage));
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mutableResults;
    }

    /**
     * Get the button GUI position mapping from the database
     *
     * @return Multimap with the mapping between the GUI name and the group of each added Button
     */
    public static Multimap<String, Pair<Integer, String>> getMapping() {
        // ArrayListMultimap keeps every entry, so one GUI name can hold many slot and group pairs,
        // duplicates included.
        Multimap<String, Pair<Integer, String>> map = ArrayListMultimap.create();

        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String query = "SELECT * FROM dorveza_gui_button_position WHERE Instance = ? OR Instance = 'global' OR Instance IS NULL";

            try (PreparedStatement statement = connection.prepareStatement(query)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());
                ResultSet results = statement.executeQuery();

                while (results.next()) {
                    String guiName = results.getString("GuiName");
                    int x = results.getInt("PositionX");
                    int y = results.getInt("PositionY");
                    String group = results.getString("ItemGroup");

                    // Map the X Y coordinates from the database to the slot
                    int slot = ((y - 1) * 9) + x;
                    // With x=3, y=2 the slot is (1*9)+3 = 12; with x=0, y=0 it would be -9 and is
                    // raised to 0 here. Slots past the GUI's size are not checked at this point.
                    if (slot < 0) { // Prevent slot from being negative
                        slot = 0;
                    }

                    // The group is the key into the getButtons map that loadAll uses to find the
                    // button.
                    map.put(guiName, new Pair<>(slot, group));
                }
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        return map;
    }

    /**
     * Load all button data from the database
     */
    public static void loadAll() {
        // Each of these calls opens and closes its own connection, so the three tables are read
        // one after another.
        Map<String, Button> buttons = getButtons();
        Map<String, GUIData> guis = getGuis();
        Multimap<String, Pair<Integer, String>> map = getMapping();

        for (Map.Entry<String, GUIData> entry : guis.entrySet()) {
            String name = entry.getKey();
            GUIData gui = entry.getValue();

            Map<Integer, Button> guiMap = new HashMap<>();
            // A GUI with no position rows gets an empty collection from the multimap and so is
            // built with no buttons.
            for (Pair<Integer, String> p : map.get(name)) {
                Integer slot = p.getLeft();
                // A group with no matching button row is skipped; when two positions share a slot,
                // the one put later wins.
                Button button = buttons.getOrDefault(p.getRight(), null);
                if (button != null) guiMap.put(slot, button);
            }

            // The slot count is turned back into rows, e.g. 27/9 = 3, matching the rows value read
            // from the table.
            GUI builder = GUI.newGUI(gui.getGuiName(), gui.getInventoryName(), gui.getSize()/9, guiMap, 6*20);
            builder.setSound(gui.getSound());
            builder.setInventoryOpenMessage(gui.getInventoryOpenMessage());
        }
    }

    /**
     * Persist the current button state to the database
     */
    public static void persistCurrent() {
        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String query = "INSERT INTO dorveza_gui_button (ItemGroup, Item, ItemDurability, ItemName, ItemLore, ItemEnchanted, ItemAmount, ItemAction, ItemActionValue, ItemActionPermission, ItemActionSound, ItemActionMessage, Instance) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NULL)";
            try (PreparedStatement statement = connection.prepareStatement(query)) {
                for (Map.Entry<String, Button> entry : Buttons.all().entrySet()) {
                    Button button = entry.getValue();
                    // The first online player is passed, or null when nobody is online.
                    ItemStack item = button.getItem(Iterables.getFirst(Bukkit.getOnlinePlayers(), null));
                    // AIR entries are left out, matching getButtons, where unknown or AIR
                    // materials carry no meta.
                    if (item.getType() == Material.AIR) continue;
                    statement.setString(1, button.getId());
                    statement.setString(2, item.getType().name());
                    statement.setShort(3, item.getDurability());
                    // Meta is created if it is absent, so the display name and lore checks below
                    // always have an object to read.
                    if (!item.hasItemMeta()) item.setItemMeta(Bukkit.getItemFactory().getItemMeta(item.getType()));
                    if (item.getItemMeta().hasDisplayName()) {
                        statement.setString(4, item.getItemMeta().getDisplayName());
                    } else {
                        statement.setNull(4, Types.VARCHAR);
                    }
                    if (item.getItemMeta().hasLore()) {
                        // Lore lines are joined with "\n", the same separator getButtons splits
                        // on; the colour codes are already translated, and translating again on
                        // load leaves them unchanged.
                        statement.setString(5, Joiner.on("\n").join(item.getItemMeta().getLore()));
                    } else {
                        statement.setNull(5, Types.VARCHAR);
                    }
                    // Any enchantment at all is stored as just the flag, which getButtons turns
                    // back into the fixed level 10 glow.
                    statement.setBoolean(6, !item.getEnchantments().isEmpty());
                    statement.setInt(7, item.getAmount());
                    statement.setString(8, button.getAction());
                    statement.setString(9, button.getActionValue());
                    statement.setString(10, button.getActionPermission());
                    // The sound's enum name is stored, and getButtons reads it back with
                    // Sound.valueOf.
                    statement.setString(11, button.getSound() == null ? null : button.getSound().name());
                    statement.setString(12, button.getActionMessage());
                    // Each button is added to one batch instead of being run on its own.
                    statement.addBatch();
                }
                // All rows are sent in a single batch once the loop ends; each one is a plain
                // INSERT with a NULL Instance, so rows already in the table are left as they are.
                statement.executeLargeBatch();
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
