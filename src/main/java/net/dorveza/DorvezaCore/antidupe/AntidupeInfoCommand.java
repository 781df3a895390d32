/*
 * Player command adinfo that looks up the item in hand in the antidupe registry and prints its tag
 * UUID, or "not marked" when the lookup is empty; the sender is cast to Player, relying on
 * NoConsole to keep the console out.
 */
package net.dorveza.DorvezaCore.antidupe;

import java.util.UUID;

import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@NoConsole
@Permissible("dorveza.antidupe.info")
public class AntidupeInfoCommand extends DorvezaCommand {

    public AntidupeInfoCommand() {
        super("adinfo");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        ItemStack itemInHand = ((Player) sender).getItemInHand();
        // A null stack ends the command with no reply.
        if (itemInHand == null) {
            return;
        }

        UUID uuid = net.dorveza.api.antidupe.ItemRegistry.getInstance().get(itemInHand)
                .map(net.dorveza.api.antidupe.ItemRegistry.ItemData::getUuid)
                .orElse(null);

        sender.sendMessage(ChatColor.AQUA + "Antidupe info: " + ChatColor.WHITE + (uuid == null ? "not marked" : uuid.toString()));
    }
}
