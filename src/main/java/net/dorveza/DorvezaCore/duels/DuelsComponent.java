/*
 * Sets up the duels feature when enabled: it registers two settings, subscribes a DuelsHandler to
 * the "Duels" and "DuelsCore" Jedis channels, creates the duel commands and listeners, starts two
 * repeating async tasks, registers localized messages and hooks the kit and arena menus. The menu
 * hooks swap each kit or arena button for a wrapper. When the item is drawn, the wrapper checks
 * the viewer's LuckPerms permissions and, if access is missing, appends lore naming the required
 * rank and a purchase hint. onDisable cancels the tasks that onEnable stored, so it relies on
 * onEnable having run first.
 */
package net.dorveza.DorvezaCore.duels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.Contexts;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.User;
import me.lucko.luckperms.api.caching.PermissionData;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigEntry;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.command.DuelAcceptCommand;
import net.dorveza.DorvezaCore.duels.command.DuelArenaCommand;
import net.dorveza.DorvezaCore.duels.command.DuelCommand;
import net.dorveza.DorvezaCore.duels.command.DuelKitCommand;
import net.dorveza.DorvezaCore.duels.command.DuelListCommand;
import net.dorveza.DorvezaCore.duels.command.DuelRejectCommand;
import net.dorveza.DorvezaCore.duels.gui.DuelStatCache;
import net.dorveza.DorvezaCore.duels.listener.DuelArenaClickListener;
import net.dorveza.DorvezaCore.duels.listener.DuelKitInventoryListener;
import net.dorveza.DorvezaCore.duels.listener.GUIListener;
import net.dorveza.DorvezaCore.guis.data.Button;
import net.dorveza.DorvezaCore.guis.data.ConditionalButton;
import net.dorveza.DorvezaCore.guis.data.GUI;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

public class DuelsComponent extends Component {

    /**
     * Both entries are registered with CoreSettings in onEnable; the servers value is a single
     * comma-separated string.
     */
    public static final ConfigEntry<String> SERVERS = new ConfigEntry<>("duels", "servers", "duels-01,duels-02,duels-03");
    public static final ConfigEntry<Integer> WEEKLY_LIMIT = new ConfigEntry<>("duels", "weekly-limit", 5);

    private final DorvezaCorePlugin plugin;

    /**
     * Both tasks are set in onEnable and cancelled in onDisable, and they stay null until onEnable
     * runs.
     */
    private BukkitTask duelStatCacheTask;
    private BukkitTask duelsHandlerTask;

    public DuelsComponent(DorvezaCorePlugin plugin) {
        super("duels", plugin, false);
        this.plugin = plugin;
    }

    @Override
    public void onEnable() {
        super.onEnable();

        CoreSettings.getInstance().registerSetting(SERVERS, WEEKLY_LIMIT);

        DuelsHandler duelsHandler = new DuelsHandler(plugin);

        // The same handler instance is subscribed here and scheduled below, so channel messages
        // and the timer reach one shared object.
        plugin.getJedisSubscriber().subscribe(duelsHandler, "Duels", "DuelsCore");

        // The commands are created only for what their constructors do; no reference to them is
        // kept.
        new DuelCommand(plugin);
        new DuelAcceptCommand(plugin);
        new DuelRejectCommand(plugin);
        new DuelKitCommand(plugin);
        new DuelArenaCommand(plugin);
        new DuelListCommand(plugin);
        plugin.registerListeners(new DuelKitInventoryListener(plugin), new GUIListener(plugin), new DuelArenaClickListener());

        // Bukkit delays and periods are in ticks, nominally 20 per second. The handler runs every
        // second after a quarter second, and the stat cache runs every five seconds after one
        // second, both off the main thread.
        duelsHandlerTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, duelsHandler, 5L, 20L);
        duelStatCacheTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, DuelStatCache.get(), 20L, 100L);

        loadMessages();
        loadGUI();

    }

    private void loadMessages() {
        // The namespace matches the one tl prepends to its paths.
        Localization.getInstance().registerMessages("dorveza.duels",
                Messages.USAGE,
                Messages.CANNOT_USE_ARENA,
                Messages.CANNOT_USE_KIT,
                Messages.REQUEST_SENT,
                Messages.NEW_DUEL_REQUEST,
                Messages.NEW_DUEL_REQUEST_SUMO,
                Messages.NO_DUEL_YOURSELF,
                Messages.DONE_ACCEPT,
                Messages.DONE_REJECT,
                Messages.ACCEPTED,
                Messages.REJECTED,
                Messages.DUELKIT_USAGE,
                Messages.DUELKIT_UPDATED,
                Messages.NO_SUCH_KIT,
                Messages.DUELKIT_REMOVED,
                Messages.DUELARENA_EMPTY_CLIPBOARD,
                Messages.DUELARENA_FAILED,
                Messages.DUELARENA_USAGE,
                Messages.DUELARENA_SELECT_P1,
                Messages.DUELARENA_SELECT_P2,
                Messages.DUELARENA_DONE,
                Messages.REQUIRED_RANK_IRON,
                Messages.REQUIRED_RANK_GOLD,
                Messages.REQUIRED_RANK_DIAMOND,
                Messages.REQUIRED_RANK_PURCHASE,
                Messages.ANNOUNCEMENT_DRAW,
                Messages.ANNOUNCEMENT_WIN,
                Messages.ANNOUNCEMENT_LOSS,
                Messages.ANNOUNCEMENT_DRAW_PARTY,
                Messages.ANNOUNCEMENT_WIN_PARTY,
                Messages.ANNOUNCEMENT_LOSS_PARTY,
                Messages.ANNOUNCEMENT_WIN_SUMO,
                Messages.ANNOUNCEMENT_LOSS_SUMO,
                Messages.WEEKLY_DUEL_LIMIT,
                Messages.PARTIES_DONT_MATCH,
                Messages.PARTY_NO_SUMO,
                Messages.DUEL_EXPIRED);
    }

    private void loadGUI() {
        // Runs when the "1v1Kits" menu is set up; only buttons whose action is chooseduelkit, in
        // any letter case, are wrapped.
        GUI.setInit("1v1Kits", gui -> {
            for(Map.Entry<Integer,Button> entry : gui.getMap().entrySet()) {
                if(!entry.getValue().getAction().equalsIgnoreCase("chooseduelkit")) continue;

                // The pattern takes the first token of the action value and needs a space after
                // it. "nodebuff iron" yields kit "nodebuff", while a single word does not match
                // and leaves the button as it is.
                Pattern p = Pattern.compile("(\\S+) .*");
                Button button = entry.getValue();
                Matcher matcher = p.matcher(button.getActionValue());
                if(matcher.matches()) {
                    String duelKit = matcher.group(1);

                    // setValue replaces the button in the menu's own map, so the map now holds the
                    // wrapper.
                    entry.setValue(new DuelKitGUIButtonWrapper(button, duelKit));
                }
            }
            return null;
        });

        // Makes the same replacement for the "1v1Arenas" menu, keyed on the chooseduelarena
        // action.
        GUI.setInit("1v1Arenas", gui -> {
            for(Map.Entry<Integer,Button> entry : gui.getMap().entrySet()) {
                if(!entry.getValue().getAction().equalsIgnoreCase("chooseduelarena")) continue;

                Pattern p = Pattern.compile("(\\S+) .*");
                Button button = entry.getValue();
                Matcher matcher = p.matcher(button.getActionValue());
                if(matcher.matches()) {
                    String duelArena = matcher.group(1);

                    entry.setValue(new DuelArenaGUIButtonWrapper(button, duelArena));
                }
            }
            return null;
        });
    }

    /**
     * Wraps a kit button and keeps its id, action, permission, message and sound, changing only
     * the item shown.
     */
    private class DuelKitGUIButtonWrapper extends ConditionalButton {

        private final String kitName;
        private final Button button;

        DuelKitGUIButtonWrapper(Button button, String kitName) {
            super(button.getId(), button.getAction(), button.getActionValue(), button.getActionPermission(), button.getActionMessage(), button.getSound());
            this.button = button;
            this.kitName = kitName;
        }

        @Override
        public ItemStack getItem(Player target) {
            LuckPermsApi api = null;
            // If the LuckPerms API, the loaded user or the user's applicable contexts are
            // unavailable, the plain item is shown with no lock lore.
            if ((api = LuckPerms.getApiSafe().orElse(null)) == null) return button.getItem(target);

            User user = api.getUser(target.getUniqueId());
            if (user == null) return button.getItem(target);

            Contexts contexts = api.getContextManager().lookupApplicableContexts(user).orElse(null);
            if (contexts == null) return button.getItem(target);

            PermissionData permissionData = user.getCachedData().getPermissionData(contexts);

            // Either the kit wildcard or the kit's own node unlocks the kit; for example, kit
            // nodebuff checks dorveza.duels.kit.nodebuff.
            if (permissionData.getPermissionValue("dorveza.duels.kit.*").asBoolean() || permissionData.getPermissionValue("dorveza.duels.kit." + kitName).asBoolean()) {
                return button.getItem(target);
            }

            // Lore is added to a copy so the item returned by the wrapped button is not modified.
            ItemStack clone = button.getItem(target).clone();
            ItemMeta meta = clone.getItemMeta().clone();
            List<String> lore = meta.getLore();
            // An item without lore starts from an empty list.
            if(lore == null) lore = new ArrayList<>();

            // The second token of the action value names the rank: "nodebuff iron" adds
            // tl("required-rank.iron"). With no second token, only the purchase line is added.
            String[] split = button.getActionValue().split(" ");
            if(split.length >= 2) {
                lore.add(tl("required-rank." + split[1]));
            }
            lore.add(Messages.REQUIRED_RANK_PURCHASE.getMessage());

            meta.setLore(lore);
            clone.setItemMeta(meta);

            return clone;
        }

    }

    /**
     * Arena counterpart of the kit wrapper, which checks dorveza.duels.arena.* or the arena's own
     * node and adds the same lock lore.
     */
    private class DuelArenaGUIButtonWrapper extends ConditionalButton {

        private final Button button;
        private final String duelArena;

        public DuelArenaGUIButtonWrapper(Button button, String duelArena) {
            super(button.getId(), button.getAction(), button.getActionValue(), button.getActionPermission(), button.getActionMessage(), button.getSound());
            this.button = button;
            this.duelArena = duelArena;
        }

        @Override
        public ItemStack getItem(Player target) {
            LuckPermsApi api = null;
            if ((api = LuckPerms.getApiSafe().orElse(null)) == null) return button.getItem(target);

            User user = api.getUser(target.getUniqueId());
            if (user == null) return button.getItem(target);

            Contexts contexts = api.getContextManager().lookupApplicableContexts(user).orElse(null);
            if (contexts == null) return button.getItem(target);

            PermissionData permissionData = user.getCachedData().getPermissionData(contexts);

            if (permissionData.getPermissionValue("dorveza.duels.arena.*").asBoolean() || permissionData.getPermissionValue("dorveza.duels.arena." + duelArena).asBoolean()) {
                return button.getItem(target);
            }

            ItemStack clone = button.getItem(target).clone();
            ItemMeta meta = clone.getItemMeta().clone();
            List<String> lore = meta.getLore();
            if(lore == null) lore = new ArrayList<>();

            String[] split = button.getActionValue().split(" ");
            if(split.length >= 2) {
                lore.add(tl("required-rank." + split[1]));
            }
            lore.add(Messages.REQUIRED_RANK_PURCHASE.getMessage());

            meta.setLore(lore);
            clone.setItemMeta(meta);

            return clone;
        }

    }

    @Override
    public void onDisable() {
        super.onDisable();

        duelStatCacheTask.cancel();
        duelsHandlerTask.cancel();

    }

    /**
     * Prepends the duels namespace, so a path such as "required-rank.gold" is looked up as
     * "dorveza.duels.required-rank.gold".
     */
    public static String tl(String path) {
        return Localization.getInstance().tl("dorveza.duels." + path);
    }

}
