/* Stand-in for CraftBukkit 1.12's team (no registry serves it): a team of a CraftScoreboard with its prefix,
 * suffix (16 characters at most in 1.12), colour, name-tag visibility and entries; an entry is in one team of a
 * scoreboard at most, so adding it moves it. */
package org.bukkit.craftbukkit.v1_12_R1.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.scoreboard.NameTagVisibility;
import org.bukkit.scoreboard.Team;

public class CraftTeam implements Team {
    private final CraftScoreboard board;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private String prefix = "";
    private String suffix = "";
    private ChatColor color = ChatColor.RESET;
    private NameTagVisibility nameTagVisibility = NameTagVisibility.ALWAYS;

    CraftTeam(CraftScoreboard board, String name) {
        this.board = board;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Unlike CraftBukkit, whose team methods first check that the team is still registered and
     * throw IllegalStateException otherwise, this stub's getters and setters make no such check.
     */
    @Override
    public String getPrefix() {
        synchronized (board) {
            return prefix;
        }
    }

    @Override
    public void setPrefix(String prefix) {
        CraftScoreboard.check(prefix != null, "Prefix cannot be null");
        CraftScoreboard.check(prefix.length() <= 16, "Prefix '" + prefix + "' is longer than the limit of 16 characters");
        synchronized (board) {
            this.prefix = prefix;
        }
    }

    @Override
    public String getSuffix() {
        synchronized (board) {
            return suffix;
        }
    }

    @Override
    public void setSuffix(String suffix) {
        CraftScoreboard.check(suffix != null, "Suffix cannot be null");
        CraftScoreboard.check(suffix.length() <= 16, "Suffix '" + suffix + "' is longer than the limit of 16 characters");
        synchronized (board) {
            this.suffix = suffix;
        }
    }

    @Override
    public ChatColor getColor() {
        synchronized (board) {
            return color;
        }
    }

    @Override
    public void setColor(ChatColor color) {
        CraftScoreboard.check(color != null, "Color cannot be null");
        synchronized (board) {
            this.color = color;
        }
    }

    @Override
    public NameTagVisibility getNameTagVisibility() {
        synchronized (board) {
            return nameTagVisibility;
        }
    }

    @Override
    public void setNameTagVisibility(NameTagVisibility visibility) {
        CraftScoreboard.check(visibility != null, "Visibility cannot be null");
        synchronized (board) {
            this.nameTagVisibility = visibility;
        }
    }

    @Override
    public Set<String> getEntries() {
        synchronized (board) {
            return new LinkedHashSet<>(entries);
        }
    }

    @Override
    public void addEntry(String entry) {
        CraftScoreboard.check(entry != null, "Entry cannot be null");
        synchronized (board) {
            CraftTeam previous = board.entryTeams.put(entry, this);
            if (previous != null && previous != this) previous.entries.remove(entry);
            entries.add(entry);
        }
    }
}
