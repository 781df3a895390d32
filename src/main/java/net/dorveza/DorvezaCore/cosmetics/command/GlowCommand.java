/*
 * Handles the player-only glow command, which either opens a per-player menu of glow colors or
 * applies a glowing potion effect and records the chosen color. A static ordered map supplies the
 * menu items, and a Guava loading cache builds one menu per player UUID from it. Each menu slot
 * shows either the real item or a bedrock placeholder, depending on the viewing player's
 * permissions. Clicking a slot runs the same command again with the color name as its argument, so
 * validation and application happen in onCommand. Active glows are tracked in the map returned by
 * CosmeticsComponent.getActiveGlows, which this command adds to and removes from.
 */
package net.dorveza.DorvezaCore.cosmetics.command;

import com.google.common.base.Joiner;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.BiMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.cosmetics.CosmeticsComponent;
import net.dorveza.DorvezaCore.guis.dynamic.DynamicGui;
import net.dorveza.DorvezaCore.utility.ItemBuilder;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@Permissible("dorveza.core.glow")
@NoConsole
public class GlowCommand extends DorvezaCommand {

    /**
     * Insertion order matters: the menu loader walks the entries in this order to assign slots,
     * and each ChatColor name, lowercased, doubles as the permission suffix and the command
     * argument.
     */
    private static Map<ChatColor, ItemStack> guiMap = new LinkedHashMap<>();
    /**
     * Holds one built menu per player UUID and rebuilds it five minutes after creation, because
     * the expiry counts from the write and not from the last use.
     */
    private static LoadingCache<UUID, DynamicGui> cache;

    static {
        // Build the inventory GUI data
        guiMap.put(ChatColor.WHITE, new ItemBuilder(Material.WOOL, (byte) 0, 1, "&f&lWhite Glow").setLore("&7&lIRON+").build());
        guiMap.put(ChatColor.BLACK, new ItemBuilder(Material.WOOL, (byte) 15, 1, "&8&lBlack Glow").setLore("&7&lIRON+").build());
        guiMap.put(ChatColor.RED, new ItemBuilder(Material.STAINED_CLAY, (byte) 14, 1, "&c&lRed Glow").setLore("&7&lIRON+").build());
        guiMap.put(ChatColor.DARK_RED, new ItemBuilder(Material.WOOL, (byte) 14, 1, "&4&lDark Red Glow").setLore("&6&lGOLD+").build());
        guiMap.put(ChatColor.YELLOW, new ItemBuilder(Material.WOOL, (byte) 4, 1, "&e&lYellow Glow").setLore("&6&lGOLD+").build());
        guiMap.put(ChatColor.GREEN, new ItemBuilder(Material.WOOL, (byte) 5, 1, "&a&lGreen Glow").setLore("&6&lGOLD+").build());
        guiMap.put(ChatColor.AQUA, new ItemBuilder(Material.WOOL, (byte) 3, 1, "&b&lAqua Glow").setLore("&b&lDIAMOND+").build());
        guiMap.put(ChatColor.DARK_AQUA, new ItemBuilder(Material.WOOL, (byte) 9, 1, "&3&lDark Aqua Glow").setLore("&b&lDIAMOND+").build());
        guiMap.put(ChatColor.DARK_BLUE, new ItemBuilder(Material.WOOL, (byte) 11, 1, "&1&lDark Blue Glow").setLore("&b&lDIAMOND+").build());
        guiMap.put(ChatColor.DARK_PURPLE, new ItemBuilder(Material.WOOL, (byte) 10, 1, "&5&lDark Purple Glow").setLore("&5&lMVP").build());
        // Build the GUI cache
        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .build(new CacheLoader<UUID, DynamicGui>() {
                    @Override
                    public DynamicGui load(@Nonnull UUID key) {
                        DynamicGui gui = new DynamicGui(ChatColor.AQUA.toString() + ChatColor.BOLD + "Glow colors", 5);

                        // Starts one below slot 9 because the index is incremented before use. The
                        // loop fills slots 9 through 17 and stops when the counter reaches 18, so
                        // with ten entries the tenth (dark purple) is never placed here and goes
                        // to slot 31 below instead.
                        int x = 8;

                        for (Map.Entry<ChatColor, ItemStack> entry : guiMap.entrySet()) {
                            if (++x == 18) break;

                            gui.setItemInteraction(x, (player) -> {
                                // Evaluated per viewer: holders of the color-specific permission
                                // or the wildcard see the configured item, and everyone else sees
                                // a bedrock copy.
                                if (player.hasPermission("dorveza.core.glow." + entry.getKey().name().toLowerCase()) || player.hasPermission("dorveza.core.glow.*")) {
                                    return entry.getValue();
                                } else {
                                    // Cloned so that changing the type does not alter the shared
                                    // item in guiMap. The meta is read before setType and set back
                                    // afterwards so the name and lore carry over to the bedrock
                                    // copy.
                                    ItemStack value = entry.getValue().clone();
                                    ItemMeta meta = value.getItemMeta();

                                    value.setType(Material.BEDROCK);
                                    value.setItemMeta(meta);

                                    return value;
                                }
                            }, (player, event) -> {
                                player.closeInventory();
                                // Routes the click through the command so the permission and color
                                // checks in onCommand also apply to menu clicks.
                                Bukkit.dispatchCommand(player, "glow " + entry.getKey().name().toLowerCase());
                            });
                        }

                        // Dark purple gets its own slot with the same permission rule, and its
                        // click dispatches the command without closing the menu first.
                        gui.setItemInteraction(31, (player) -> {
                            if (player.hasPermission("dorveza.core.glow.dark_purple") || player.hasPermission("dorveza.core.glow.*"))
                                return guiMap.get(ChatColor.DARK_PURPLE);

                            ItemStack value = guiMap.get(ChatColor.DARK_PURPLE).clone();
                            ItemMeta meta = value.getItemMeta();

                            value.setType(Material.BEDROCK);
                            value.setItemMeta(meta);

                            return value;
                        }, (player, i) -> Bukkit.dispatchCommand(player,"glow dark_purple"));

                        return gui;
                    }
                });

    }

    public GlowCommand() {
        super("glow");
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // Detects the server version from the implementation's package name, and refuses any
        // server whose package contains 1_8 before anything else runs.
        if (Bukkit.getServer().getClass().getPackage().getName().contains("1_8")) {
            sender.sendMessage(CosmeticsComponent.tl("glow.not-supported"));
            return;
        }

        Player player = (Player) sender;
        BiMap<ChatColor, Color> colors = CosmeticsComponent.getColors();

        if (args.length == 0) {
            // With no argument the command acts as a toggle: an existing glow is removed along
            // with its color entry, otherwise the color menu opens.
            if (player.hasPotionEffect(PotionEffectType.GLOWING)) {
                player.removePotionEffect(PotionEffectType.GLOWING);
                player.sendMessage(CosmeticsComponent.tl("glow.toggled"));

                CosmeticsComponent.getActiveGlows().remove(player.getUniqueId());
            } else {
                cache.getUnchecked(player.getUniqueId()).open(player);
            }
        } else {
            String arg = args[0].toUpperCase();
            ChatColor chatColor;
            Color color;

            // valueOf throws for names that are not ChatColor constants, and that case is treated
            // like a color missing from the colors map, so both end in glow.unknown-color. For
            // example, "blue" resolves to BLUE but still fails if BLUE has no entry in the map.
            try {
                chatColor = ChatColor.valueOf(arg);
                color = colors.getOrDefault(chatColor, null);
            } catch (IllegalArgumentException e) {
                chatColor = null;
                color = null;
            }

            boolean failed = false;

            if (color == null) {
                player.sendMessage(CosmeticsComponent.tl("glow.unknown-color"));
                failed = true;
            } else if (!player.hasPermission("dorveza.core.glow." + chatColor.name().toLowerCase()) && !player.hasPermission("dorveza.core.glow.*")) {
                player.sendMessage(CosmeticsComponent.tl("glow.access-denied"));
                failed = true;
            }

            if (failed) {
                // Each entry is prefixed with its own color code, so the TreeSet sorts by that
                // code first, and the list shows each name in its own color, separated by white
                // commas.
                Set<String> available = new TreeSet<>();

                for (ChatColor glowColor : colors.keySet()) {
                    if (player.hasPermission("dorveza.core.glow." + glowColor.name().toLowerCase()) || player.hasPermission("dorveza.core.glow.*")) {
                        available.add(glowColor + glowColor.name().toLowerCase());
                    }
                }

                if (available.isEmpty()) {
                    player.sendMessage(CosmeticsComponent.tl("glow.no-colors"));
                } else {
                    player.sendMessage(CosmeticsComponent.tl("glow.available-colors") + Joiner.on(ChatColor.WHITE + ", ").join(available));
                }
            } else {
                // 9999999 ticks is about 138 hours at 20 ticks per second. The color is not part
                // of the effect and is only recorded in the active glows map.
                PotionEffect effect = new PotionEffect(PotionEffectType.GLOWING, 9999999, 1000, true, true);
                player.addPotionEffect(effect);
                CosmeticsComponent.getActiveGlows().put(player.getUniqueId(), chatColor);
                player.sendMessage(CosmeticsComponent.tl("glow.toggled"));
            }
        }
    }
}
