/*
 * Loads paper definitions from papers.yml into the BasePaper registry, and on enable sets up the
 * messages, the command and the listener. Each top-level key in the file is a paper handle, and
 * its section gives the type, the item settings and the options. The same loadConfig runs at
 * startup and again on /paper reload.
 */
package net.dorveza.DorvezaCore.papers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigBuilder;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PaperComponent extends Component {

    private final DorvezaCorePlugin plugin;

    public PaperComponent(DorvezaCorePlugin plugin) {
        super("paper", plugin);
        this.plugin = plugin;
    }

    @Override
    public void onEnable() {
        super.onEnable();
        Messages.init();
        loadConfig();
        new PaperCommand(this);
        plugin.registerListeners(new PaperListener());

    }

    public void loadConfig() {
        // Clearing first means a handle removed from the file no longer resolves after a reload.
        BasePaper.clear();
        Map<String, Object> defaultsMap = new HashMap<>();

        // A sample COMMAND paper is built here and passed to ConfigBuilder as the default under
        // the handle "specialpaper".
        YamlConfiguration samplePaper = new YamlConfiguration();
        samplePaper.set("type", "COMMAND");
        samplePaper.set("item.material", Material.PAPER.name());
        samplePaper.set("item.name", "Special Paper! &7(Right click)");
        samplePaper.set("item.lore", Arrays.asList("Click me to get", "an awesome reward!"));
        samplePaper.set("item.enchanted", true);
        samplePaper.set("options.commands", Collections.singletonList("tell %player% This very message is your reward. Enjoy!"));

        defaultsMap.put("specialpaper", samplePaper);

        YamlConfiguration conf = new ConfigBuilder(plugin).updateConfig(new File(plugin.getDataFolder(), "papers.yml"), defaultsMap);

        for (String handle : conf.getKeys(false)) {
            ConfigurationSection section = conf.getConfigurationSection(handle);
            try {
                // A missing type defaults to COMMAND, and case is ignored, so "kit" works; an
                // unknown type throws IllegalArgumentException and is caught below.
                Paper.Type type = Paper.Type.valueOf(section.getString("type", "COMMAND").toUpperCase());
                // The material must be an exact Material constant name. Name and lore get their
                // '&' colour codes translated here, matching the text that isPaper later compares.
                BasePaper.newPaper(
                        type,
                        handle,
                        Material.valueOf(section.getString("item.material")),
                        ChatColor.translateAlternateColorCodes('&', section.getString("item.name")),
                        section.getStringList("item.lore")
                                .stream()
                                .map(s -> ChatColor.translateAlternateColorCodes('&', s))
                                .collect(Collectors.toList()),
                        section.getBoolean("item.enchanted"),
                        section.getConfigurationSection("options")
                );
            } catch (Exception e) {
                // The warning leaves out the exception itself, and loading goes on with the next
                // handle, so one bad section skips only that paper.
                plugin.getLogger().warning("Couldn't load paper '" + handle + "'!");
            }
        }

    }

    @Override
    public void onDisable() {
        super.onDisable();
    }
}
