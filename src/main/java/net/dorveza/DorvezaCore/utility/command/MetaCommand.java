/*
 * Appends the item in the player's hand to the list stored under "meta" in meta.yml inside the
 * plugin data folder. The file is loaded through ConfigBuilder with a map giving "meta" an empty
 * list. The stored entries are cast to ItemStack, the held item is added, and the whole list is
 * saved back.
 */
package net.dorveza.DorvezaCore.utility.command;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dorveza.DorvezaCore.ConfigBuilder;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Permissible("dorveza.core.meta")
@NoConsole
public class MetaCommand extends DorvezaCommand {


    public MetaCommand() {
        super("meta");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // Non-player senders get no reply.
        if (!(sender instanceof Player)) {
            return;
        }
        File file = new File(DorvezaCorePlugin.getInstance().getDataFolder(), "meta.yml");
        Map<String, Object> map = new HashMap<>();
        // Passed to updateConfig as the map of values for the file, with "meta" starting as an
        // empty list.
        map.put("meta", new ArrayList<>());
        YamlConfiguration config = new ConfigBuilder(DorvezaCorePlugin.getInstance())
                .updateConfig(file, map);
        List<?> meta = config.getList("meta");
        List<ItemStack> items = new ArrayList<>();
        for (Object item : meta) {
            // Each stored entry must load as an ItemStack, or this cast throws ClassCastException.
            items.add((ItemStack) item);
        }
        items.add(((Player) sender).getInventory().getItemInHand());
        config.set("meta", items);
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
