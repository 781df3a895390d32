/*
 * Admin-only player command that writes the item in the sender's hand, turned into a map by
 * serialize() and then into pretty-printed JSON, to serialize.json in the plugin's data folder.
 */
package net.dorveza.DorvezaCore.utility.command;

import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Permissible("dorveza.core.admin")
@NoConsole
public class SerializeCommand extends DorvezaCommand {
    public SerializeCommand() {
        super("serialize");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // The cast relies on NoConsole, which execute checks before this method runs.
        ItemStack item = ((Player) sender).getInventory().getItemInHand();
        if (item == null) return;

        File file = new File(DorvezaCorePlugin.getInstance().getDataFolder(), "serialize.json");

        // The FileWriter opens in append mode, so each run adds another JSON object to the end of
        // the file with no separator; try-with-resources closes the writer, and an IOException is
        // rethrown unchecked.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true))) {
            bufferedWriter.write(new GsonBuilder().setPrettyPrinting().create().toJson(item.serialize()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
