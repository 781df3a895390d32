/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.scoreboard;

import java.util.Set;

import org.bukkit.ChatColor;

public interface Team {
    String getName() throws IllegalStateException;

    String getPrefix() throws IllegalStateException;

    void setPrefix(String prefix) throws IllegalStateException, IllegalArgumentException;

    String getSuffix() throws IllegalStateException;

    void setSuffix(String suffix) throws IllegalStateException, IllegalArgumentException;

    ChatColor getColor() throws IllegalStateException;

    void setColor(ChatColor color);

    NameTagVisibility getNameTagVisibility() throws IllegalArgumentException;

    void setNameTagVisibility(NameTagVisibility visibility) throws IllegalArgumentException;

    Set<String> getEntries() throws IllegalStateException;

    void addEntry(String entry) throws IllegalStateException, IllegalArgumentException;
}
