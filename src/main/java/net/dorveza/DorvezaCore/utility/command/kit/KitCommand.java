/*
 * Hands a kit's contents to the sender, or to an online player named in the second argument. With
 * no arguments it forwards to the kits command. Self-use is gated by per-kit permissions and a
 * cooldown and records the time of use; giving a kit to someone else skips both checks and records
 * nothing. Kit indices 0–35 go into the inventory and 36–39 are treated as helmet, chestplate,
 * leggings and boots, after which the kits GUI for this instance has poison called for the
 * receiver.
 */
package net.dorveza.DorvezaCore.utility.command.kit;

import java.util.Arrays;
import java.util.Collections;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.utility.CoreUtil;
import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.DorvezaCore.utility.command.InventoryUtil;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.utility.data.kit.Kits;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

@Permissible("dorveza.core.kit")
public class KitCommand extends DorvezaCommand{
    public KitCommand() {
        super("kit", Collections.singletonList("kit"));
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        if (args == null || args.length == 0) {
            // The command is run as the sender, so the kits command applies its own permission and
            // player checks.
            Bukkit.dispatchCommand(sender, "kits");
        } else {
            Player player = null;
            if (args.length > 1) {
                // Bukkit returns null when no online player matches the name, which is reported as
                // player-not-found.
                player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                    return;
                }
                // Giving a kit to another player needs the extra "other" permission.
                if (player != null && player.isOnline() && !sender.hasPermission("dorveza.core.kit.other")) {
                    sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
                    return;
                }
            }

            if (player == null && !(sender instanceof Player)) { // player will be null so we only care about sender if player is null
                Localization.Global.PLAYERS_ONLY.msg(sender);
                return;
            }

            String kitName = args[0];
            Kits.Kit kit = Kits.byName(kitName);
            if (kit == null) {
                sender.sendMessage(UtilityComponent.tl("kit.no-such-kit"));
                return;
            }
            if (!kit.isEnabled()) {
                sender.sendMessage(UtilityComponent.tl("kit.is-disabled"));
                return;
            }
            // Any one of the four permissions is enough, and each defaults to OP; the kit name is
            // lowercased, so kit "PvP" checks dorveza.core.kit.use.pvp and essentials.kits.pvp.
            if (player == null && // access is only checked when the sender takes the kit themselves
                    !sender.hasPermission(new Permission("dorveza.core.kit.*", PermissionDefault.OP)) && // kit.*
                    !sender.hasPermission(new Permission("dorveza.core.kit.use.*", PermissionDefault.OP)) && // dorveza.core.kit.use.*
                    // kit.use.[KIT NAME]
                    !sender.hasPermission(new Permission("dorveza.core.kit.use." + kit.getName().toLowerCase(),
                            PermissionDefault.OP)) &&
                    // essentials.kits.[KIT NAME]
                    !sender.hasPermission(new Permission("essentials.kits." + kit.getName().toLowerCase(),
                            PermissionDefault.OP))
            ) {
                sender.sendMessage(UtilityComponent.tl("kit.access-denied"));
                return;
            }

            // A single timestamp is used for both the cooldown check and the recorded use, so the
            // two agree.
            long now = System.currentTimeMillis();

            if (player == null && !sender.hasPermission("dorveza.core.kit.cooldown-bypass")) {
                Long lastUsage = kit.getLastUsage(((Player) sender).getUniqueId()); // if player == null sender is instance of Player
                // Example: with a 60000 ms gap and a last use 15000 ms ago, 15000 < 60000 blocks
                // the use, and (60000 + lastUsage − now) / 1000 = 45 seconds is formatted; integer
                // division truncates 45.9 s down to 45.
                if (lastUsage != null && now - lastUsage < kit.getTimeBetweenUsages()) {
                    sender.sendMessage(String.format(UtilityComponent.tl("kit.wait-time"), CoreUtil.niceFormat(
                            Long.valueOf((kit.getTimeBetweenUsages() + lastUsage - now) / 1000).intValue())));
                    return;
                }
            }

            GUI gui;
            // The instance name is compared ignoring case; GUI.getGUI may give null, which is
            // checked before poison is called.
            if (CoreSettings.getInstance().getThisInstance().equalsIgnoreCase("kitmap")) {
                gui = GUI.getGUI("kitmapkits");
            } else {
                gui = GUI.getGUI("kits");
            }

            ItemStack[] items = kit.getItems();

            ItemStack helmet = null;
            ItemStack chestplate = null;
            ItemStack leggings = null;
            ItemStack boots = null;
            // Each length check guards against short item arrays, and a null slot leaves that
            // armour piece null.
            if (items.length >= 37 && items[36] != null) {
                helmet = items[36];
            }
            if (items.length >= 38 && items[37] != null) {
                chestplate = items[37];
            }
            if (items.length >= 39 && items[38] != null) {
                leggings = items[38];
            }
            if (items.length >= 40 && items[39] != null) {
                boots = items[39];
            }

            if (items.length > 36) { // Can't exceed 36, armor is above 36
                items = Arrays.copyOfRange(items, 0, 36);
            }
            if (player == null) {
                // The usage time is recorded before the items are given, and only for self-use,
                // including when the sender holds the cooldown-bypass permission.
                kit.setLastUsage(((Player) sender).getUniqueId(), now);
                InventoryUtil.giveItemsExact((Player) sender, items);
                giveArmour((Player) sender, helmet, chestplate, leggings, boots);
                sender.sendMessage(String.format(UtilityComponent.tl("kit.received"), kit.getName()));
                if (gui != null) {
                    gui.poison(((Player) sender).getUniqueId());
                }
            } else {
                InventoryUtil.giveItemsExact(player, items);
                giveArmour(player, helmet, chestplate, leggings, boots);
                player.sendMessage(String.format(UtilityComponent.tl("kit.received"), kit.getName()));
                if (gui != null) {
                    gui.poison(player.getUniqueId());
                }
            }
        }
    }

    /**
     * Each armour piece is equipped only when its slot is empty; otherwise it is handed to
     * giveItemsExact like an ordinary item, so existing armour is never replaced.
     */
    private void giveArmour(Player player, ItemStack helmet, ItemStack chestplate, ItemStack leggings, ItemStack boots) {
        PlayerInventory inventory = player.getInventory();
        if (inventory.getHelmet() != null) {
            InventoryUtil.giveItemsExact(player, helmet);
        } else {
            inventory.setHelmet(helmet);
        }
        if (inventory.getChestplate() != null) {
            InventoryUtil.giveItemsExact(player, chestplate);
        } else {
            inventory.setChestplate(chestplate);
        }
        if (inventory.getLeggings() != null) {
            InventoryUtil.giveItemsExact(player, leggings);
        } else {
            inventory.setLeggings(leggings);
        }
        if (inventory.getBoots() != null) {
            InventoryUtil.giveItemsExact(player, boots);
        } else {
            inventory.setBoots(boots);
        }
    }
}
