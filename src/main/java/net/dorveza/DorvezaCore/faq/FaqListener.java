/*
 * Cancels the first question-like chat message of each player without the bypass permission and
 * sends them a clickable prompt that runs /faq instead. Players already prompted are kept in
 * alreadyAsked, which load seeds from stored rows for this instance. Players prompted during this
 * run are also added to toAdd, which updateDatabase writes back. Both lists are synchronized
 * because chat events and load run off the main thread.
 */
package net.dorveza.DorvezaCore.faq;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class FaqListener implements Listener {
    private List<UUID> alreadyAsked = Collections.synchronizedList(new ArrayList<>());
    private List<UUID> toAdd = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keywords are matched as substrings of the lowercased message, so a "?" anywhere in a message
     * counts as a question.
     */
    private static List<String> keyWords = Arrays.asList("what", "who", "where", "when", "how", "?");

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        String node = "dorveza.core.faq-bypass";
        if (!event.getPlayer().hasPermission(node)) {
            // Once one keyword matches, the player's UUID is in alreadyAsked, so later keywords in
            // the same message do not send the prompt again; "How? What?" prompts once.
            keyWords.forEach(keyWord -> {
                if (event.getMessage().toLowerCase().contains(keyWord) && !alreadyAsked.contains(event.getPlayer().getUniqueId())) {
                    // Cancelling keeps the question out of public chat, so the player sees only
                    // the prompt below.
                    event.setCancelled(true);
                    alreadyAsked.add(event.getPlayer().getUniqueId());
                    toAdd.add(event.getPlayer().getUniqueId());
                    event.getPlayer().spigot().sendMessage(
                            new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', "&c&l? "))
                                    .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/faq"))
                                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/faq").create()))
                                    .append(ChatColor.translateAlternateColorCodes('&', Messages.CHECK_FAQ.getMessage()))
                                    .create()
                    );
                }
            });
        }
    }

    public void load() {
        Bukkit.getScheduler().runTaskAsynchronously(DorvezaCorePlugin.getInstance(), () -> {
            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                // Rows with a null season match every season, and rows with a season match only
                // the current one.
                PreparedStatement statement = connection.prepareStatement("SELECT `uuid` FROM dorveza_faq_players WHERE instance = ? AND (season IS NULL OR season = ?)");
                statement.setString(1, CoreSettings.getInstance().getThisInstance());
                statement.setString(2, CoreSettings.getInstance().getSeason());

                ResultSet set = statement.executeQuery();
                while (set.next()) {
                    alreadyAsked.add(UUID.fromString(set.getString("uuid")));
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    void updateDatabase() {
        // If no one was prompted during this run, no connection is opened.
        if (toAdd.isEmpty()) return;
        // Each UUID gets its own connection and insert on the calling thread; a failed insert is
        // printed and the loop moves on to the next UUID.
        toAdd.forEach(uuid -> {
            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                // With INSERT IGNORE, MySQL skips a row that would break a unique key instead of
                // raising an error.
                String sql = "INSERT IGNORE INTO dorveza_faq_players (`uuid`, `instance`, `season`) VALUES (?, ?, ?)";

                PreparedStatement statement = connection.prepareStatement(sql);
                statement.setString(1, uuid.toString());
                statement.setString(2, CoreSettings.getInstance().getThisInstance());
                statement.setString(3, CoreSettings.getInstance().getSeason());
                statement.executeUpdate();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }
}
