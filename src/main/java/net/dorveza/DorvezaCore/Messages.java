/*
 * Holds a configuration section in a static field shared by all instances and returns its strings
 * with '&' colour codes translated. loadMessages must run before tl.
 */
package net.dorveza.DorvezaCore;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

public class Messages {

    private static ConfigurationSection messages;

    public void loadMessages(ConfigurationSection messages) {
        Messages.messages = messages;
    }

    public String tl(String key) {
        return ChatColor.translateAlternateColorCodes('&', messages.getString(key));
    }


}
