/*
 * Builds chat and tab-list display names from title definitions and rank formats stored in SQL. On
 * enable it gets the Vault permission provider, registers the chat listener, commands and default
 * messages, and loads titles and ranks. It then refreshes every online player's display name and
 * starts a timer that repeats the load and refresh every 1200 ticks. Database reads and formatting
 * happen off the main thread, while display-name changes are applied on it. Each applied name is
 * also copied into the Redis hash "displayNames".
 */
package net.dorveza.DorvezaCore.titles;

import java.sql.SQLException;
import java.util.logging.Level;

import lombok.val;

import net.milkbowl.vault.permission.Permission;
import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigEntry;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.titles.command.ColorMain;
import net.dorveza.DorvezaCore.titles.command.CustomNameColorCommand;
import net.dorveza.DorvezaCore.titles.command.CustomTitleCommand;
import net.dorveza.DorvezaCore.titles.command.MessageColorMain;
import net.dorveza.DorvezaCore.titles.command.TitleMain;
import net.dorveza.DorvezaCore.titles.command.TitleReload;
import net.dorveza.DorvezaCore.titles.data.Ranks;
import net.dorveza.DorvezaCore.titles.data.Titles;
import net.dorveza.DorvezaCore.titles.data.UserTitles;
import net.dorveza.DorvezaCore.titles.listener.ChatListener;
import net.dorveza.DorvezaCore.titles.util.Messages;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class TitlesComponent extends Component {

    private final DorvezaCorePlugin plugin;
    /**
     * The Vault Permission provider, set in onEnable and null before that; other code reads it
     * through getPerms.
     */
    private Permission perms = null;
    /**
     * The repeating sync task created in syncTimer and cancelled in onDisable.
     */
    private BukkitRunnable syncTimer;

    /**
     * Config entry under the "titles" section holding a regular expression. It is registered
     * during onLoad, ahead of enable.
     */
    public static final ConfigEntry<String> BLACKLISTED_REGEX = new ConfigEntry<>("titles", "blacklisted-regex", "^.*(?:fuck|shit|cunt|nigg|ass).*$");

    public TitlesComponent(DorvezaCorePlugin plugin) {
        super("titles", plugin, true);
        this.plugin = plugin;
    }

    /**
     * Default colour as an ampersand colour code. Unlike the blacklist entry, it is registered
     * only in onEnable.
     */
    public static ConfigEntry<String> DEFAULT_COLOR = new ConfigEntry<String>("titles", "default-color", "&7");

    @Override
    public boolean onLoad() {
        CoreSettings.getInstance().registerSetting(BLACKLISTED_REGEX);

        return super.onLoad();
    }

    @Override
    public void onEnable() {
        super.onEnable();

        plugin.registerListeners(new ChatListener(plugin));

        // Requires a registered Vault Permission provider; if there is none, getRegistration
        // yields null and enabling fails with an exception here.
        val rsp = plugin.getServer().getServicesManager().getRegistration(Permission.class);
        this.perms = rsp.getProvider();

        // Initialised before updateAllDisplayNames, which loads and formats data through
        // UserTitles.
        UserTitles.init(this);

        CoreSettings.getInstance().registerSetting(DEFAULT_COLOR);

        loadCommands();
        loadMessages();
        // Titles and ranks load synchronously here, before the first async display-name refresh is
        // queued, so that refresh sees them.
        loadTitles();
        loadRanks();

        updateAllDisplayNames();
        syncTimer();
    }

    /**
     * The command objects are only constructed with this component; no references to them are kept
     * here.
     */
    private void loadCommands() {
        new TitleMain(this);
        new ColorMain(this);

        new TitleReload(this);

        new CustomTitleCommand(this);
        new CustomNameColorCommand(this);
        new MessageColorMain(this);
    }

    /**
     * For each row of dorveza_titleDefs, ampersand codes in prefix, name and suffix are
     * translated. A template is then built as prefix, reset, name, {name}, reset, suffix, reset,
     * skipping any null column. It is stored under the lower-cased titlename, so titlename must
     * not be null. Example: prefix "&6[VIP]", name "&e" and no suffix give "§6[VIP]§r§e{name}§r".
     */
    private void loadTitles() {
        try (val connection = CoreSettings.getInstance().getConnection()) {
            try (val statement = connection.createStatement()) {
                val resultSet = statement.executeQuery("SELECT * FROM dorveza_titleDefs");
                while (resultSet.next()) {
                    val titleName = resultSet.getString("titlename");
                    String prefix = resultSet.getString("prefix");
                    String name = resultSet.getString("name");
                    String suffix = resultSet.getString("suffix");

                    if (prefix != null) {
                        prefix = ChatColor.translateAlternateColorCodes('&', prefix);
                    }

                    if (name != null) {
                        name = ChatColor.translateAlternateColorCodes('&', name);
                    }

                    if (suffix != null) {
                        suffix = ChatColor.translateAlternateColorCodes('&', suffix);
                    }

                    val sb = new StringBuilder();

                    if (prefix != null) {
                        sb.append(prefix).append(ChatColor.RESET.toString());
                    }

                    if (name != null) {
                        sb.append(name);
                    }

                    // The {name} placeholder is always present, even when every other column is
                    // null.
                    sb.append("{name}");

                    if (suffix != null) {
                        sb.append(ChatColor.RESET.toString()).append(suffix);
                    }

                    sb.append(ChatColor.RESET.toString());

                    Titles.addTitle(titleName.toLowerCase(), sb.toString());
                }
            } catch(SQLException sqlException) {
                throw new RuntimeException(sqlException);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For each row of dorveza_rankFormats, ampersand codes in prefix, name, suffix and tag are
     * translated, leaving null columns null. The row is then stored per group name. Note that
     * setFormat takes suffix before name.
     */
    private void loadRanks() {
        try (val connection = CoreSettings.getInstance().getConnection()) {
            try (val statement = connection.createStatement()) {
                val resultSet = statement.executeQuery("SELECT * FROM dorveza_rankFormats");
                while (resultSet.next()) {
                    val group = resultSet.getString("groupname");
                    String prefix = resultSet.getString("prefix");
                    String name = resultSet.getString("name");
                    String suffix = resultSet.getString("suffix");
                    String nametagPrefix = resultSet.getString("tag");

                    if (prefix != null) {
                        prefix = ChatColor.translateAlternateColorCodes('&', prefix);
                    }

                    if (name != null) {
                        name = ChatColor.translateAlternateColorCodes('&', name);
                    }

                    if (suffix != null) {
                        suffix = ChatColor.translateAlternateColorCodes('&', suffix);
                    }

                    if (nametagPrefix != null) {
                        nametagPrefix = ChatColor.translateAlternateColorCodes('&', nametagPrefix);
                    }

                    Ranks.setFormat(group, prefix, suffix, name, nametagPrefix);
                }
            } catch(SQLException sqlException) {
                throw new RuntimeException(sqlException);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts after a 1200-tick delay and repeats every 1200 ticks, which is one minute at 20 ticks
     * per second. Each run reloads titles and ranks, without resetting Ranks as softReload does,
     * and then queues a display-name refresh. Exceptions are caught and logged as warnings, so a
     * failed sync does not escape run.
     */
    private void syncTimer() {
        syncTimer = new BukkitRunnable() {
            public void run() {
                try {
                    loadTitles();
                    loadRanks();

                    updateAllDisplayNames();
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "An error occurred while trying to sync titles.", e);
                }
            }
        };

        syncTimer.runTaskTimerAsynchronously(plugin, 1200, 1200);
    }

    /**
     * Off the main thread, this reloads each online player's stored data and formats the player's
     * display name. If loading fails, the error is logged and formatting still uses whatever
     * UserTitles already holds. Only names that differ from the current display name are applied,
     * via a main-thread task that sets both the display name and the tab-list name.
     */
    private void updateAllDisplayNames() {
        new BukkitRunnable() {
            public void run() {
                for (val player : Bukkit.getOnlinePlayers()) {
                    try {
                        UserTitles.loadData(player.getUniqueId());
                    } catch (Exception e) {
                        plugin.getLogger().log(Level.SEVERE, "An error occurred while executing an SQL query.", e);
                    }

                    val displayName = UserTitles.format(player);

                    // Skipping unchanged names avoids a main-thread task and a Redis write for
                    // every player on each timer tick.
                    if (!player.getDisplayName().equals(displayName)) {
                        new BukkitRunnable() {
                            public void run() {
                                setDisplayName(player, displayName);
                                player.setPlayerListName(displayName);
                            }
                        }.runTask(plugin);
                    }
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Registers default texts under the "dorveza.titles" namespace, which tl prepends.
     * Placeholders such as %1$s and %s are filled in by whoever formats the message. Messages.init
     * runs only after all of these are registered.
     */
    private void loadMessages() {
        Localization.getInstance().registerMessages("dorveza.titles",

                new Localization.Message("title-usage", "Usage: /title <set|list|remove> [...]"),
                new Localization.Message("color-usage", "Usage: /color <set|list|remove> [...]"),
                new Localization.Message("chatcolor-usage", "Usage: /chatcolor <set|list|remove> [...]"),

                new Localization.Message("invalid-subcommand", "Invalid subcommand!"),

                new Localization.Message("players-only", "Only players are allowed to run this command."),

                new Localization.Message("no-title", "You don't have any title."),
                new Localization.Message("no-color", "You don't have any color."),
                new Localization.Message("no-chatcolor", "You don't have any chat color."),

                new Localization.Message("no-purchased-titles", "You haven't purchased any titles yet."),
                new Localization.Message("no-purchased-colors", "You haven't purchased any colors yet."),
                new Localization.Message("no-purchased-chatcolors", "You haven't purchased any chat colors yet."),

                new Localization.Message("title-removed", "Done!"),
                new Localization.Message("color-removed", "Done!"),
                new Localization.Message("chatcolor-removed", "Done!"),

                new Localization.Message("see-title-list", "Please pick a title from /title list."),
                new Localization.Message("see-color-list", "Please pick a title from /color list."),
                new Localization.Message("see-chatcolor-list", "Please pick a title from /chatcolor list."),

                new Localization.Message("not-a-color", "That's not a color."),
                new Localization.Message("not-a-chatcolor", "That's not a chat color."),
                new Localization.Message("not-a-modifier", "That's not a modifier."),

                new Localization.Message("no-such-title", "There's no such title."),

                new Localization.Message("title-not-purchased", "You haven't purchased that title yet."),
                new Localization.Message("color-not-purchased", "You haven't purchased that color yet."),
                new Localization.Message("chatcolor-not-purchased", "You haven't purchased that chat color yet."),
                new Localization.Message("modifier-not-purchased", "You haven't purchased that modifier yet."),

                new Localization.Message("new-title", "Title set! %1$s"),
                new Localization.Message("new-color", "Color set! %1$s"),
                new Localization.Message("new-chatcolor", "Chat color set! %1$s"),

                new Localization.Message("available-titles", "Dorveza Titles - Here's the list of titles available for you! (page: %s)"),
                new Localization.Message("available-colors", "Dorveza Titles - Here's the list of colors available for you:"),
                new Localization.Message("available-modifiers", "Here are some modifiers you can pick."),
                new Localization.Message("available-chatcolors", "Dorveza Titles - Here's the list of chat colors available for you:"),

                new Localization.Message("reloaded", "Done!"),

                new Localization.Message("player-not-found", "Player not found."),

                new Localization.Message("chatcolor-auto-reset", "Your chat color was automatically reset."),
                new Localization.Message("customtitle-auto-reset", "Your custom title was automatically reset.")
        );
        Messages.init();
    }

    /**
     * Example: tl("no-title") looks up "dorveza.titles.no-title".
     */
    public static String tl(String path) {
        return Localization.getInstance().tl("dorveza.titles." + path);
    }

    @Override
    public void onDisable() {
        super.onDisable();

        syncTimer.cancel();
    }

    public Permission getPerms() {
        return perms;
    }

    /**
     * Clears rank formats before reloading ranks and then titles. Display names are not refreshed
     * here; they change on the next timer run.
     */
    public void softReload() {
        Ranks.reset();

        loadRanks();
        loadTitles();
    }

    /**
     * Sets the Bukkit display name on the calling thread. It then stores the name asynchronously
     * in the Redis hash "displayNames", keyed by the player's UUID string. The plugin is looked up
     * statically, so no component instance is needed.
     */
    public static void setDisplayName(Player player, String displayName) {
        player.setDisplayName(displayName);

        val plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);
        // The Redis write runs off the calling thread so that network I/O doesn't block it. The
        // Jedis handle is closed by try-with-resources.
        Bukkit.getScheduler().runTaskAsynchronously(plugin,() -> {
            try (val jedis = plugin.getJedis()) {
                jedis.hset("displayNames", player.getUniqueId() + "", displayName);
            }
        });
    }
}
