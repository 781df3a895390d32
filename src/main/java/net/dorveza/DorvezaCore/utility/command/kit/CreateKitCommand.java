/*
 * Opens a 45-slot chest inventory for building a new kit or editing an existing one. Checks run in
 * a fixed order: permission first, then player-only, then arguments. The inventory is created with
 * a CreateKitInventoryHolder wrapping the kit, which ties the open inventory back to that kit
 * object. The kit's stored items are shown in the inventory, and the last five slots are filled
 * with barriers.
 */
package net.dorveza.DorvezaCore.utility.command.kit;

import java.util.Arrays;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.ItemBuilder;
import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.DorvezaCore.utility.data.kit.CreateKitInventoryHolder;
import net.dorveza.DorvezaCore.utility.data.kit.Kits;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class CreateKitCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("dorveza.core.kit.createkit")) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.players-only"));
            return true;
        }

        if (args == null || args.length < 1) {
            sender.sendMessage(UtilityComponent.tl("createkit.usage"));
        } else {
            // The last argument is compared with "-e", ignoring case, so "/createkit pvp -e" gives
            // kitName "pvp" with edit true; with a single argument, args[0] itself is the one
            // tested.
            boolean edit = args[args.length - 1].equalsIgnoreCase("-e");
            String kitName = args[0];
            Kits.Kit kit = Kits.byName(kitName);
            // An existing name is refused unless edit mode was asked for.
            if (kit != null && !edit) {
                sender.sendMessage(UtilityComponent.tl("createkit.exists"));
                return true;
            }
            // The new kit is only constructed here; this method never registers it with Kits.
            if (kit == null) {
                kit = new Kits.Kit(kitName);
            }
            CreateKitInventoryHolder owner = new CreateKitInventoryHolder(kit);
            Inventory inventory = Bukkit.createInventory(owner, 45, "EDIT/CREATE: " + kitName);
            // The holder is given the inventory afterwards, because createInventory needs the
            // holder before the inventory exists.
            owner.setInventory(inventory);
            ItemStack[] items;
            // Bukkit rejects a contents array longer than the inventory, so a 50-item kit keeps
            // only indices 0–44.
            if (kit.getItems().length > 45) {
                items = Arrays.copyOfRange(kit.getItems(), 0, 45);
            } else {
                items = kit.getItems();
            }
            inventory.setContents(items);
            // Barriers overwrite slots 40–44, leaving 36–39 free, which KitCommand reads as
            // armour; each slot gets its own clone instead of a shared stack.
            ItemStack barrier = new ItemBuilder(Material.BARRIER).setItemFlags(ItemFlag.values()).build();
            inventory.setItem(40, barrier.clone());
            inventory.setItem(41, barrier.clone());
            inventory.setItem(42, barrier.clone());
            inventory.setItem(43, barrier.clone());
            inventory.setItem(44, barrier.clone());
            sender.sendMessage(String.format(UtilityComponent.tl("createkit.editing"), kitName));
            ((Player) sender).openInventory(inventory);
        }

        return true;
    }
}
