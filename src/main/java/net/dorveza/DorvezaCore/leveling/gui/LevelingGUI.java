/*
 * Builds and opens a player's achievements menu for a named server. One Guava loading cache is
 * kept per lower-cased server name. Each cache builds a player's menu on first request from the
 * global achievement map and that player's completed set. It drops the menu one minute after
 * building it, so shown progress can lag by up to a minute.
 */
package net.dorveza.DorvezaCore.leveling.gui;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.guis.dynamic.DynamicGui;
import net.dorveza.DorvezaCore.leveling.achievements.Achievement;
import net.dorveza.DorvezaCore.leveling.achievements.AchievementsHandler;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LevelingGUI {
    private static Map<String, LoadingCache<UUID, DynamicGui>> cachesByServer = new HashMap<>();

    public static void open(Player player, String server) {
        // Lower-casing the key makes "Lobby" and "lobby" share one cache, and the loader's
        // instance filter also ignores case.
        LoadingCache<UUID, DynamicGui> cache =  cachesByServer.computeIfAbsent(server.toLowerCase(),
                (s) -> CacheBuilder
                .newBuilder()
                .expireAfterWrite(1, TimeUnit.MINUTES)
                .build(new CacheLoader<UUID, DynamicGui>(){
                    @Override
                    public DynamicGui load(@Nonnull UUID key) {
                        // Entries are ordered by GUI position, and entries whose positions compare
                        // equal count as duplicates, so only the first is kept. Every achievement
                        // therefore needs a distinct position to appear.
                        Set<Map.Entry<String, Achievement>> set = new TreeSet<>(Comparator.comparing(o -> o.getValue().getGuiPosition()));
                        // Achievements with no instance appear on every server, while the others
                        // appear only on the server they name.
                        set.addAll(AchievementsHandler.getGlobalMap().entries().stream().filter(e -> e.getValue().getInstance() == null || e.getValue().getInstance().equalsIgnoreCase(s)).collect(Collectors.toSet()));
                        // Rows are counted at nine slots each, with a minimum of one: 0 or 9
                        // entries give 1 row, 10 or 18 give 2, and 19 give 3.
                        int lines = set.size() <= 9 ? 1 : (set.size() / 9) + ((set.size() % 9) == 0 ? 0 : 1);
                        DynamicGui gui = new DynamicGui(ChatColor.AQUA + "" + ChatColor.BOLD + "Achievements", lines);
                        for (Map.Entry<String, Achievement> entry : set) {
                            // The item is cloned so that adding the completion lore and enchant
                            // leaves the shared achievement item unchanged.
                            ItemStack item = entry.getValue().getItem().clone();
                            if (AchievementsHandler.getCache().getUnchecked(key).contains(entry.getValue().getName())) {
                                ItemMeta meta = item.getItemMeta();
                                List<String> lore = new ArrayList<>(meta.getLore());
                                lore.add("");
                                lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "COMPLETED!");
                                meta.setLore(lore);
                                meta.addEnchant(Enchantment.DURABILITY, 1, true);
                                item.setItemMeta(meta);
                            }
                            gui.addItem(item);
                        }
                        return gui;
                    }
                })
        );
        cache.getUnchecked(player.getUniqueId()).open(player);
    }
}
