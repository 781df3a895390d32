/*
 * Keeps a static registry of named chest menus and opens them for players, building each player's
 * inventory through a per-GUI Guava loading cache keyed by player UUID. On the first open, openGUI
 * runs the registered init function once. It then either reuses a cached inventory or loads one
 * off the main thread and opens it a tick later on the main thread. Each open records the GUI as
 * the player's open menu and appends to a short per-player history that back uses to reopen the
 * previous menu. GUILoader builds the inventory from the slot-to-button map and applies per-player
 * regex replacements to item names and lore.
 */
package net.dorveza.DorvezaCore.guis.data;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.guis.util.Callable;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class GUI {

    /**
     * Registry of GUIs by id; calling newGUI with an existing id replaces the earlier entry.
     */
    private static Map<String, GUI> guis = new ConcurrentHashMap<>();
    /**
     * Which GUI each player has open; syncOpenInventory sets the entry and closeGUI removes it.
     */
    private static Map<UUID, GUI> openGUIs = new ConcurrentHashMap<>();
    /**
     * Per-player list of recently opened GUI ids, oldest first, capped at five entries.
     */
    private static Map<UUID, List<GUIState>> history = new ConcurrentHashMap<>();
    /**
     * Init functions run once per GUI name on its first open; their return value is ignored.
     */
    private static Map<String, Function<GUI, Void>> inits = new HashMap<>();

    public static void setInit(String guiName, Function<GUI, Void> func){
        inits.put(guiName, func);
    }

    private String id, title;
    private Integer lines;
    private Map<Integer, Button> map;
    /**
     * Set on the first openGUI so that the init function for this GUI runs only once.
     */
    private boolean loaded = false;
    private Sound sound;
    private String inventoryOpenMessage;

    private final GUILoader guiLoader;
    /**
     * Per-player built inventories; an entry expires cacheTime seconds after it is loaded, or
     * earlier through poison.
     */
    private final LoadingCache<UUID, Inventory> cache;

    private GUI(String id, String title, Integer lines, Map<Integer, Button> map, int cacheTime){
        this.id = id;
        this.title = title;
        this.lines = lines;
        this.map = map;
        // Starts with no replacers; setReplacers installs them later.
        guiLoader = new GUILoader(null);
        cache = CacheBuilder.newBuilder().expireAfterWrite(cacheTime, TimeUnit.SECONDS).build(guiLoader);
    }

    public static GUI newGUI(String id, String title, int lines, Map<Integer, Button> map){
        // The default cache lifetime is 120 seconds.
        return newGUI(id, title, lines, map, 120);
    }

    public String getId(){
        return id;
    }

    public static GUI newGUI(String id, String title, int lines, Map<Integer, Button> map, int cacheTime){
        GUI gui = new GUI(id, title, lines, map, cacheTime);
        guis.put(id, gui);
        return gui;
    }

    /**
     * Position is 1-based: the loader puts position 1 into inventory slot 0.
     */
    public void addButton(Integer position, BaseButton button){
        map.put(position, button);
    }

    public static void clear(){
        guis.clear();
    }

    public static GUI getGUI(String name){
        return guis.getOrDefault(name, null);
    }

    public static void openGUI(String name, Player target, Consumer<Inventory> onLoad){
        UUID uuid = target.getUniqueId();
        GUI gui = guis.getOrDefault(name, null);

        if(gui == null){
            return;
        }

        if(!gui.loaded){
            gui.loaded = true;
            Function<GUI, Void> func = inits.getOrDefault(name, null);
            if(func != null)
                func.apply(gui);
        }

        //Checking cache
        Inventory inventory = gui.cache.getIfPresent(uuid);

        // The sound and the open message are sent before the inventory is built, on both the
        // cached and the uncached path.
        if(gui.getSound() != null)
            target.playSound(target.getLocation(), gui.getSound(), 1f, 1f);
        if(gui.getInventoryOpenMessage() != null) target.sendMessage(gui.getInventoryOpenMessage());

        // On a cache miss the loader runs on an async task, so building items and calling
        // replacers stays off the main thread. Opening the inventory is then scheduled back onto
        // the main thread with a one-tick delay.
        if(inventory == null){
            new BukkitRunnable(){
                public void run(){
                    // getUnchecked runs GUILoader.load and stores the result; a load failure, such
                    // as an offline player, surfaces as an unchecked exception on this async task.
                    Inventory inventory = gui.cache.getUnchecked(uuid);

                    new BukkitRunnable(){
                        public void run(){
                            final Player player = Bukkit.getPlayer(uuid);

                            gui.syncOpenInventory(player, inventory);
                            // onLoad is invoked only on this path, not when the inventory came
                            // from the cache.
                            if(onLoad != null) onLoad.accept(inventory);
                        }
                    }.runTaskLater(JavaPlugin.getPlugin(DorvezaCorePlugin.class), 1);
                }
            }.runTaskAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class));
        }else{
            // Cached inventories were built with a GUIInventoryHolder, so the cast holds; the
            // holder's player is refreshed to the current Player object before reopening.
            GUIInventoryHolder inventoryHolder = (GUIInventoryHolder) inventory.getHolder();
            inventoryHolder.setPlayer(target);
            gui.syncOpenInventory(target, inventory);
        }
    }

    public static void openGUI(String name, Player target){
        openGUI(name, target, null);
    }

    public GUILoader getGuiLoader() {
        return guiLoader;
    }

    /**
     * Opens the inventory for a player (must be called on main thread), and performs
     * other necessary functions related to opening the inventory.
     */
    private void syncOpenInventory(Player target, Inventory inventory) {
        openGUIs.put(target.getUniqueId(), this);
        target.openInventory(inventory);
        List<GUIState> history = GUI.history.getOrDefault(target.getUniqueId(), new ArrayList<>());
        history.add(new GUIState(id));
        // Keeps only the five most recent opens: a sixth open drops the entry at index 0.
        if(history.size() > 5){
            history.remove(0);
        }
        // The put stores a newly created list; for an existing list it simply re-stores the same
        // list.
        GUI.history.put(target.getUniqueId(), history);
    }

    public Map<Integer, Button> getMap(){
        return map;
    }

    public Integer getLines(){
        return lines;
    }

    public static void closeGUI(Player target){
        closeGUI(target, true);
    }

    public static GUI getOpenGUI(UUID uuid){
        return openGUIs.getOrDefault(uuid, null);
    }

    public static void closeGUI(Player target, boolean close){
        // With close false, only the tracking entry is removed and the player's view is left as it
        // is.
        if(target.getOpenInventory() != null && close){
            target.closeInventory();
        }
        openGUIs.remove(target.getUniqueId());
    }

    public static void back(Player target){
        List<GUIState> history = GUI.history.getOrDefault(target.getUniqueId(), null);

        // Going back needs both a current entry and a previous entry.
        if(history == null || history.size() < 2){
            return;
        }

        // For history [A, B, C] this picks B and trims the list to [A, B]; reopening B then
        // appends it again through syncOpenInventory.
        GUIState last = history.get(history.size() - 2);
        history.remove(history.size() - 1);
        GUI.history.put(target.getUniqueId(), history);

        closeGUI(target);

        new BukkitRunnable(){
            public void run(){
                GUI.openGUI(last.getName(), target);
            }
        }.runTaskLater(JavaPlugin.getPlugin(DorvezaCorePlugin.class), 1);
    }

    public void setReplacers(Map<String, Callable<Player, String>> replacers){
        // The loader copies the map, so later changes to the caller's map have no effect.
        // Inventories already cached keep their old text until they expire or are poisoned.
        guiLoader.setReplacers(replacers);
    }

    public void poison(UUID uuid) {
        // Drops this player's cached inventory so that the next openGUI rebuilds it.
        cache.invalidate(uuid);
    }

    public String getTitle() {
        return title;
    }

    private static class GUIState{
        private final String name;

        private GUIState(String id) {
            this.name = id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Builds one player's inventory on a cache miss; as an inner class it reads the enclosing
     * GUI's id, lines, title and button map.
     */
    public class GUILoader extends CacheLoader<UUID, Inventory>{
        /**
         * Null until set; load skips replacement while this map is null or empty.
         */
        private ImmutableMap<String, Callable<Player, String>> replacers = null;

        /**
         * @return Immutable map of replacements done on the item
         */
        public ImmutableMap<String, Callable<Player, String>> getReplacers() {
            return replacers;
        }

        /**
         * Callable returns the value to replace a regex with
         */
        public GUILoader(Map<String, Callable<Player, String>> replacers){
            if(replacers != null)
                this.replacers = ImmutableMap.copyOf(replacers);
        }

        /**
         * Replaces a provided regex with String output for callable
         */
        public void setReplacers(Map<String, Callable<Player, String>> replacers){
            this.replacers = ImmutableMap.copyOf(replacers);
        }

        @Override
        public Inventory load(@Nonnull UUID uuid) throws Exception {
            Player player = Bukkit.getPlayer(uuid);
            // The cache wraps this exception, and nothing is stored for this player.
            if(player == null || !player.isOnline())
                throw new IllegalArgumentException("Player is not online.");

            GUIInventoryHolder inventoryHolder = new GUIInventoryHolder(player, GUI.this.id);

            // Each line is nine slots, so 3 lines give 27 slots; & colour codes in the title are
            // translated.
            Inventory inventory = Bukkit.createInventory(inventoryHolder, GUI.this.lines * 9,
                    ChatColor.translateAlternateColorCodes('&', GUI.this.title));
            inventoryHolder.setInventory(inventory);

            for(Map.Entry<Integer, Button> entry : GUI.this.map.entrySet()){
                // Buttons supply per-player items; a null item leaves the slot empty.
                ItemStack itemStack = entry.getValue().getItem(player);

                if(itemStack == null){
                    continue;
                }

                // Cloning means the replacements never change the ItemStack held by a shared
                // button.
                itemStack = itemStack.clone();

                // Each key is a regex applied with String.replaceAll, so $ and backslash in the
                // callable's result are treated as replacement syntax.
                if(replacers != null && !replacers.isEmpty() && itemStack.hasItemMeta()){
                    ItemMeta itemMeta = itemStack.getItemMeta();
                    for(Map.Entry<String, Callable<Player, String>> regexEntry : replacers.entrySet()){
                        String regex = regexEntry.getKey();
                        String replacement = regexEntry.getValue().call(player);

                        if(itemMeta.hasDisplayName()){
                            itemMeta.setDisplayName(itemMeta.getDisplayName().replaceAll(regex, replacement));
                        }

                        // Lore is rebuilt for every replacer, and items without lore end up with
                        // an empty lore list.
                        List<String> newLore = new ArrayList<>();

                        if(itemMeta.hasLore()){
                            for(String s : itemMeta.getLore()){
                                newLore.add(s.replaceAll(regex, replacement));
                            }
                            itemMeta.setLore(newLore);
                        }else{
                            itemMeta.setLore(newLore);
                        }
                    }
                    itemStack.setItemMeta(itemMeta);
                }
                // Shifts 1-based positions to 0-based slots: position 9 lands in slot 8.
                inventory.setItem(entry.getKey()- 1, itemStack);
            }
            return inventory;
        }
    }

    public Sound getSound() {
        return sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public String getInventoryOpenMessage() {
        // Colour codes are translated on each call, while the stored text keeps its & form.
        return inventoryOpenMessage == null ? null : ChatColor.translateAlternateColorCodes('&', inventoryOpenMessage);
    }

    public void setInventoryOpenMessage(String inventoryOpenMessage) {
        this.inventoryOpenMessage = inventoryOpenMessage;
    }

}
