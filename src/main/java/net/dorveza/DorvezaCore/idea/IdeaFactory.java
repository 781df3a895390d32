/*
 * Keeps an in-memory list of ideas that a repeating asynchronous task reloads from the
 * dorveza_ideas table, using rows with no instance or this server's instance. getInstance creates
 * the single object on first use, and the constructor schedules it. getRandom reads whichever list
 * the last run stored, and kill cancels the task.
 */
package net.dorveza.DorvezaCore.idea;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Periodically loads the list of ideas from the database.
 */
public class IdeaFactory extends BukkitRunnable {

    private static IdeaFactory instance;

    private List<String> ideas;

    private IdeaFactory() {
        // First load after 10 ticks, then every 600 ticks, which is 30 seconds at 20 ticks per
        // second, off the main thread.
        runTaskTimerAsynchronously(DorvezaCorePlugin.getInstance(), 10L, 600L);
    }

    public static IdeaFactory getInstance() {
        if (instance == null) {
            instance = new IdeaFactory();
        }

        return instance;
    }

    void kill() {
        this.cancel();
    }

    /**
     * Get a random idea.
     * @return A random idea, or blank.
     */
    public String getRandom() {
        // Until the first load finishes the field is null, so the command shows an empty idea.
        if (ideas == null || ideas.isEmpty()) return "";
        return ideas.get(ThreadLocalRandom.current().nextInt(ideas.size()));
    }

    @Override
    public void run() {
        // Rows go into a local list that replaces the field only after the query completes, so
        // getRandom never sees a half-filled list.
        List<String> ideas = Collections.synchronizedList(new ArrayList<String>());

        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String sql = "SELECT * FROM dorveza_ideas WHERE instance IS NULL OR instance = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    ideas.add(resultSet.getString("idea"));
                }
            }
        } catch (SQLException e) {
            // The exception skips the assignment below, so a failed load keeps the previous list.
            throw new RuntimeException(e);
        }

        this.ideas = ideas;
    }

}
