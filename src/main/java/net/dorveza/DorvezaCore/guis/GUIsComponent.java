/*
 * Builds the GUI system from guis.yml. loadButtons registers plain and conditional buttons, then
 * loadGUIs builds each menu by resolving its slot bindings to those buttons; after that
 * GUIDatabaseHandler loads stored data and the two listeners are registered. Conditional buttons
 * pick their item for each player through callables that are registered with registerCondition and
 * kept in a static map. The guis-reload command clears the menus and reloads buttons and menus.
 */
package net.dorveza.DorvezaCore.guis;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigBuilder;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.guis.data.BaseButton;
import net.dorveza.DorvezaCore.guis.data.Button;
import net.dorveza.DorvezaCore.guis.data.Buttons;
import net.dorveza.DorvezaCore.guis.data.ConditionalButton;
import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.guis.data.GUIDatabaseHandler;
import net.dorveza.DorvezaCore.guis.listener.ApiGuiListener;
import net.dorveza.DorvezaCore.guis.listener.GUIListener;
import net.dorveza.DorvezaCore.guis.util.Callable;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class GUIsComponent extends Component {
    /**
     * The map is static, so conditions registered before this component is enabled are kept; it is
     * read each time a conditional button is drawn.
     */
    private static Map<String, Callable<Player, String>> conditions = new ConcurrentHashMap<>();
    private YamlConfiguration config;

    public GUIsComponent(JavaPlugin plugin) {
        super("gui", plugin, true);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // Buttons must be registered before loadGUIs runs, because it looks them up by id when
        // binding slots.
        loadButtons();
        loadGUIs();

        GUIDatabaseHandler.loadAll();

        getPlugin().getServer().getPluginManager().registerEvents(new GUIListener(getPlugin()), getPlugin());
        getPlugin().getServer().getPluginManager().registerEvents(new ApiGuiListener(getPlugin()), getPlugin());

        getPlugin().getCommand("guis-reload").setExecutor((sender, command, label, args) -> {
            if (!sender.hasPermission("dorveza.guis.reload")) {
                sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
                return true;
            }

            // Menus are cleared before the rebuild so that menus removed from the file do not
            // remain; the database load then runs off the main thread.
            GUI.clear();
            loadButtons();
            loadGUIs();
            new BukkitRunnable() {
                @Override
                public void run() {
                    GUIDatabaseHandler.loadAll();
                }
            }.runTaskAsynchronously(getPlugin());
            sender.sendMessage(ChatColor.AQUA + "Done!");
            return true;
        });
    }

    private void loadButtons() {

        Map<String, Object> defaultsMap = new HashMap<>();
        // Gives empty sections as defaults for the three keys read below.
        defaultsMap.put("buttons", new YamlConfiguration());
        defaultsMap.put("menus", new YamlConfiguration());
        defaultsMap.put("conditional-buttons", new YamlConfiguration());
        config = new ConfigBuilder(getPlugin()).updateConfig(new File(getPlugin().getDataFolder(), "guis.yml"), defaultsMap);

        // Register all the buttons.
        ConfigurationSection buttons = config.getConfigurationSection("buttons");
        for (String id : buttons.getKeys(false)) {
            ConfigurationSection section = buttons.getConfigurationSection(id);
            // The item falls back to AIR when it is missing, so a button is skipped only when its
            // action-id is absent.
            ItemStack item = section.getItemStack("item", new ItemStack(Material.AIR));
            String actionId = section.getString("action-id", null);

            if (item != null && actionId != null)
                Buttons.registerButton(new BaseButton(id, item, actionId));
        }

        // Create all conditional buttons (buttons with conditions)
        // They must have their conditions registered.
        ConfigurationSection conditionalButtons = config.getConfigurationSection("conditional-buttons");
        for (String button : conditionalButtons.getKeys(false)) {
            ConfigurationSection btn = conditionalButtons.getConfigurationSection(button);
            String actionId = btn.getString("action-id");
            String condition = btn.getString("condition");

            // The condition id is captured here but looked up only when the item is drawn, so
            // conditions registered after loading still take effect.
            Buttons.registerButton(new ConditionalButton(button, actionId) {
                @Override
                public ItemStack getItem(Player target) {

                    // An unregistered condition draws an empty slot.
                    if (conditions.getOrDefault(condition, null) == null) {
                        return new ItemStack(Material.AIR);
                    }

                    // The callable returns a button id; a condition that returns "vip-icon" shows
                    // that button's item for this player.
                    return Buttons.getButton(conditions.get(condition).call(target)).getItem(target);
                }
            });
        }
    }

    private void loadGUIs() {
        ConfigurationSection menus = config.getConfigurationSection("menus");
        for (String id : menus.getKeys(false)) {
            ConfigurationSection section = menus.getConfigurationSection(id);
            // When unset, lines defaults to 0 and cache-time to 120; both are passed straight to
            // GUI.newGUI.
            int lines = section.getInt("lines", 0);
            String title = section.getString("title");
            ConfigurationSection bindings = section.getConfigurationSection("bindings");
            Map<Integer, Button> map = new HashMap<>();
            // Binding keys are slot numbers, so "4: close" puts the button with id close in slot
            // 4; a non-numeric key throws NumberFormatException, which stops the loading of the
            // remaining menus.
            for (String k : bindings.getKeys(false))
                map.put(Integer.parseInt(k), Buttons.getButton(bindings.getString(k)));
            int cacheTime = section.getInt("cache-time", 120);
            GUI.newGUI(id, title, lines, map, cacheTime);
        }
    }

    /**
     * Registers a condition used by conditional buttons. The callable
     * returns the id of the button to show to the given player.
     *
     * @param condition the condition id
     * @param callable  picks the button id for a player
     */
    public static void registerCondition(String condition, Callable<Player, String> callable) {
        conditions.put(condition, callable);
    }

    @Override
    public void onDisable() {
        super.onDisable();

        // Because the condition map is static, it is cleared here too, so a later enable starts
        // with no conditions until they are registered again.
        GUI.clear();
        Buttons.clear();
        conditions.clear();
    }
}
