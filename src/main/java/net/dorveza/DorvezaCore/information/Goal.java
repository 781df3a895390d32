/*
 * Tracks a vote count toward a target, stored in votegoal.yml in the plugin data folder.
 * getCurrent creates one shared Goal on first use. loadFromFile reads the target and both command
 * lists, and save writes all four values back. Each incr or setVotes saves, then refreshes every
 * online player's party-votes line. Once votes reach the target, it runs the per-player commands
 * for each online player and the global commands from the console, then replaces the shared goal
 * with a fresh one at zero votes.
 */
package net.dorveza.DorvezaCore.information;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dorveza.DorvezaCore.ConfigBuilder;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Allows for dorveza to have goals
 */
public class Goal {

    private static Goal current = null;
    /**
     * The new instance holds no settings until loadFromFile is called on it.
     */
    public static Goal getCurrent() {
        if (current == null) {
            current = new Goal();
        }
        return current;
    }

    private Goal() {};

    private static DorvezaCorePlugin plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);

    private List<String> perPlayerCommands;
    private List<String> globalCommands;
    private int goalVotes;

    private int votes = 0;

    public void incr() {
        votes++;
        save();
        refresh();
    }

    private void refresh() {
        Bukkit.getOnlinePlayers().forEach(p -> InformationComponent.getPartyVotesInfo().update(p));

        if (votes >= goalVotes) {
            for (String command : perPlayerCommands) {
                // Each command runs once per online player with %player% and %uuid% substituted.
                // For example, "give %player% diamond 1" for Steve becomes "give Steve diamond 1".
                Bukkit.getOnlinePlayers().forEach(p -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("%player%", p.getName()).replaceAll("%uuid%", p.getUniqueId().toString())));
            }
            for (String globalCommand : globalCommands) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), globalCommand);
            }

            // Resetting right after the rewards means they are given once per goal reached.
            restart();
        }
    }

    public void restart() {
        // Only the static current is replaced, so callers holding the old object should fetch
        // getCurrent again.
        current = new Goal();
        current.loadFromFile(false);
        current.save();

        Bukkit.getOnlinePlayers().forEach(p -> InformationComponent.getPartyVotesInfo().update(p));
    }

    public int getGoalVotes() {
        return goalVotes;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
        save();
        refresh();
    }

    public void loadFromFile(boolean loadVotes) {
        File file = new File(plugin.getDataFolder(), "votegoal.yml");

        Map<String, Object> defaultsMap = new HashMap<>();
        defaultsMap.put("goalVotes", 500);
        defaultsMap.put("perPlayerCommands", Collections.emptyList());
        defaultsMap.put("globalCommands", Collections.emptyList());
        defaultsMap.put("votes", 0);

        YamlConfiguration config = (new ConfigBuilder(plugin)).updateConfig(file, defaultsMap);

        this.goalVotes = config.getInt("goalVotes");
        this.perPlayerCommands = config.getStringList("perPlayerCommands");
        this.globalCommands = config.getStringList("globalCommands");

        // restart passes false, so the stored count is ignored and votes stays 0.
        if (loadVotes)
            this.votes = config.getInt("votes");

        // Writes the loaded values straight back, which also records the reset count of 0 after a
        // restart.
        this.save();
    }

    public void save() {
        File file = new File(plugin.getDataFolder(), "votegoal.yml");
        YamlConfiguration config = new YamlConfiguration();

        config.set("goalVotes", goalVotes);
        config.set("perPlayerCommands", perPlayerCommands);
        config.set("globalCommands", globalCommands);
        config.set("votes", votes);

        try {
            config.save(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

}
