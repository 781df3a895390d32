/*
 * Keeps a player's sidebar, with each line tracked under a key chosen by the caller. The
 * constructor swaps any "sidebar" objective on the player's current scoreboard for a fresh dummy
 * one, then calls initialize() so a subclass can add lines. Later edits go through two maps, and
 * both maps must hold the same keys.
 */
package net.dorveza.DorvezaCore.utility.scoreboard;

import com.google.common.collect.Maps;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public abstract class Display {

    private final Scoreboard scoreboard;
    private final Objective objective;
    private Player player;
    /**
     * strings holds the text each key currently shows, and scores holds that key's position value.
     */
    private Map<String, String> strings = Maps.newHashMap();
    private Map<String, Integer> scores = Maps.newHashMap();

    public Display(Player player) {
        this.player = player;
        scoreboard = player.getScoreboard();
        scoreboard.clearSlot(DisplaySlot.SIDEBAR);
        Objective objective = scoreboard.getObjective("sidebar");
        if (objective != null)
            objective.unregister();
        objective = scoreboard.registerNewObjective("sidebar", "dummy");
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        this.objective = objective;
        // This runs inside the constructor, so no subclass constructor body has run yet.
        initialize();
    }

    public abstract void initialize();

    public void setTitle(String title) {
        objective.setDisplayName(ChatColor.translateAlternateColorCodes('&', title));
    }

    /**
     * A key that is already present only gets new text and keeps its old score:
     * setScore("a","x",5) followed by setScore("a","y",9) shows "y" at 5.
     */
    public void setScore(String key, String text, int score) {
        if (scores.containsKey(key)) {
            updateScore(key, text);
            return;
        }

        objective.getScore(text).setScore(score);
        strings.put(key, text);
        scores.put(key, score);
    }

    public void updateScore(String key, String text) {
        if (!scores.containsKey(key))
            return;

        // Lines are keyed by their text, so the old text must be reset first or both texts would
        // show.
        scoreboard.resetScores(strings.get(key));
        objective.getScore(text).setScore(scores.get(key));
        strings.put(key, text);
    }

    public void changeScore(String key, int score) {
        if (!scores.containsKey(key))
            return;

        scoreboard.resetScores(strings.get(key));
        objective.getScore(strings.get(key)).setScore(score);
        scores.put(key, score);
    }

    public void removeScore(String key) {
        if (!scores.containsKey(key))
            return;

        scoreboard.resetScores(strings.get(key));
        strings.remove(key);
        scores.remove(key);
    }

    public void removeAllScores() {
        // Only strings changes inside the loop, so iterating over the key set of scores stays
        // valid; scores is cleared afterwards.
        for (String s : scores.keySet()) {
            scoreboard.resetScores(strings.get(s));
            strings.remove(s);
        }
        scores.clear();
    }

    public Player getPlayer() {
        return player;
    }
}
