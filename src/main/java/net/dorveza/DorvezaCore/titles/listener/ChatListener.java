/*
 * Listens to chat, join and quit events to add a player's title or custom title and chat color to
 * chat lines, load their stored data, and refresh their display and tab-list names. Both chat
 * handlers run at HIGHEST priority on the async chat thread and edit the same format string, where
 * %1$s stands for the sender name and %2$s for the message. On join, database loading and name
 * formatting run off the main thread, and only the name update goes back to it; on quit, cached
 * custom titles and name colors are dropped.
 */
package net.dorveza.DorvezaCore.titles.listener;

import java.util.logging.Level;

import net.dorveza.DorvezaCore.DorvezaPlugin;
import net.dorveza.DorvezaCore.titles.TitlesComponent;
import net.dorveza.DorvezaCore.titles.data.CustomNameColor;
import net.dorveza.DorvezaCore.titles.data.CustomTitle;
import net.dorveza.DorvezaCore.titles.data.Titles;
import net.dorveza.DorvezaCore.titles.data.UserMessageColors;
import net.dorveza.DorvezaCore.titles.data.UserTitles;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages chat events
 */
public class ChatListener implements Listener  {

    /**
     * Used to schedule the join tasks and to log load errors.
     */
    private final DorvezaPlugin plugin;

    public ChatListener(DorvezaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Updates chat to include a player's title or custom title
     * @param event the Player Chat event
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {

        Player player = event.getPlayer();
        String title;
        // A stored title wins; the custom title is only checked when no title is stored. If the
        // stored title no longer exists in Titles, the format is left unchanged.
        if ((title = UserTitles.getPlayerTitle(event.getPlayer())) != null) {
            if (Titles.getTitle(title) != null) {
                String newName = Titles.formatTitle(title, "name", "%1$s");
                event.setFormat(event.getFormat().replace("%1$s", newName));
            }
        } else {
            CustomTitle ct = CustomTitle.getTitle(event.getPlayer().getUniqueId());

            if (ct == null || !ct.isActive()) return;

            // Losing the permission deactivates, persists and uncaches the custom title, but this
            // message still shows it because ct was read beforehand.
            if (!player.hasPermission("dorveza.core.customtitle.suffix")) {
                ct.setActive(false);
                ct.persist();
                CustomTitle.invalidate(player.getUniqueId());
                player.sendMessage(TitlesComponent.tl("customtitle-auto-reset"));
            }

            StringBuilder builder = new StringBuilder();

            if (ct.getPrefix() != null) {
                // Percent signs are doubled so the format string treats them as literal text, e.g.
                // a prefix "100%" becomes "100%%" and prints as "100%".
                builder.append(ct.getPrefix().replace("%", "%%")).append(" ");
            }

            // The placeholder is kept so the server still inserts the sender name between prefix
            // and suffix.
            builder.append("%1$s");
            if (ct.getSuffix() != null) {
                builder.append(" ").append(ct.getSuffix().replace("%", "%%"));
            }

            event.setFormat(event.getFormat().replace("%1$s", builder.toString()));
        }
    }

    /**
     * Updates chat to include a player's chat color
     * @param event The Player Chat event
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChatEvent(AsyncPlayerChatEvent event) {

        Player player = event.getPlayer();
        ChatColor color;
        if ((color = UserMessageColors.getPlayerChatColor(player)) != null) {

            // Either the exact node, e.g. dorveza.chatcolor.red for RED, or the wildcard keeps the
            // color; otherwise it is reset to gray and the re-read value is used.
            if (!player.hasPermission("dorveza.chatcolor." + color.name().toLowerCase()) && !player.hasPermission("dorveza.chatcolor.*")) {
                UserMessageColors.setPlayerChatColor(player.getUniqueId(), ChatColor.GRAY);
                color = UserMessageColors.getPlayerChatColor(player.getUniqueId());

                player.sendMessage(TitlesComponent.tl("chatcolor-auto-reset"));
            }

            // Putting the color code before %2$s colors only the message text.
            event.setFormat(event.getFormat().replace("%2$s", color + "%2$s"));
        }
    }

    /**
     * Loads the player's data and formats the player's name
     * @param event The Player Join event
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // Load failures are logged below, and the name is still formatted from
                    // whatever data was loaded.
                    UserTitles.loadData(player.getUniqueId());
                    CustomTitle.loadTitle(player.getUniqueId());
                    CustomNameColor.loadCustomNameColor(player.getUniqueId());
                } catch (Exception exception) {
                    plugin.getLogger().log(Level.SEVERE, "An error occurred while executing an SQL query.", exception);
                }

                String out = UserTitles.format(player);

                // Skips the main-thread task when the name would not change.
                if (player.getDisplayName().equals(out))
                    return;

                // Display and tab-list names are set back on the main thread.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        TitlesComponent.setDisplayName(player, out);
                        player.setPlayerListName(out);
                    }
                }.runTask(plugin);
            }
        }.runTaskAsynchronously(plugin);

    }

    /**
     * Invalidates CustomTitle cache and CustomNameColor cache on player quit
     * @param event The Player Quit event
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        CustomTitle.invalidate(event.getPlayer().getUniqueId());
        CustomNameColor.invalidate(event.getPlayer().getUniqueId());
    }
}
