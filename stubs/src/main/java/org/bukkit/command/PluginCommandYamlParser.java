/* Stand-in for the Bukkit 1.12 API (no registry serves it): a part the stand-in server runs plugins with. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/** Makes the PluginCommands of the plugin.yml section commands: (description, usage, aliases, permission). */
public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        // Bukkit logs and skips any command name or alias that contains ':' and reads a
        // permission-message key; this stub does neither.
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> data = entry.getValue();
            if (data != null) {
                Object description = data.get("description");
                Object usage = data.get("usage");
                Object aliases = data.get("aliases");
                Object permission = data.get("permission");
                if (description != null) command.setDescription(description.toString());
                if (usage != null) command.setUsage(usage.toString());
                if (permission != null) command.setPermission(permission.toString());
                if (aliases instanceof List) {
                    List<String> list = new ArrayList<>();
                    for (Object alias : (List<?>) aliases) list.add(alias.toString());
                    command.setAliases(list);
                } else if (aliases != null) {
                    List<String> list = new ArrayList<>();
                    list.add(aliases.toString());
                    command.setAliases(list);
                }
            }
            commands.add(command);
        }
        return commands;
    }
}
