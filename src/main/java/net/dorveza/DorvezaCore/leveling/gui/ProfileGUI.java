/*
 * Builds a three-row profile menu for a player and caches it by UUID. The menu draws on the
 * player's leveling data, their primary LuckPerms group and their completed achievements. The
 * cache has no expiry, so a built menu is reused until poison drops it. After that, the next
 * getGui call rebuilds the menu with current data.
 */
package net.dorveza.DorvezaCore.leveling.gui;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.Group;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.User;

import net.dorveza.DorvezaCore.guis.dynamic.DynamicGui;
import net.dorveza.DorvezaCore.leveling.achievements.AchievementsHandler;
import net.dorveza.DorvezaCore.leveling.data.LevelingData;
import net.dorveza.DorvezaCore.leveling.util.LevelUtil;
import net.dorveza.DorvezaCore.utility.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ProfileGUI {
    /**
     * Entries live until they are invalidated, so callers must poison a UUID whenever the shown
     * level, XP, rank or achievement count changes.
     */
    private static LoadingCache<UUID, DynamicGui> cache = CacheBuilder.newBuilder().build(new CacheLoader<UUID, DynamicGui>() {
        @Override
        public DynamicGui load(@Nonnull UUID uuid) {
            LevelingData.Data data = LevelingData.getData(uuid);
            String name = data.getPlayerName();
            DynamicGui gui = new DynamicGui("Profile: " + ChatColor.AQUA + name, 3);
            String rank;
            // Each missing link falls back to a gray Default rank: no API, no loaded user, or no
            // group object for the primary group name.
            LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);
            if (api == null) {
                rank = ChatColor.GRAY + "Default";
            } else {
                User user = api.getUser(uuid);
                if (user == null) {
                    rank = ChatColor.GRAY + "Default";
                } else {
                    String group = user.getPrimaryGroup();
                    Group g = api.getGroup(group);
                    if (g == null) {
                        rank = ChatColor.GRAY + "Default";
                    } else {
                        rank = g.getFriendlyName();
                    }
                }
            }
            ItemStack achs = new ItemStack(Material.GOLD_INGOT, 1);
            ItemMeta achsMeta = achs.getItemMeta();
            achsMeta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Achievements");
            achsMeta.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&fAchievements will earn you"), ChatColor.translateAlternateColorCodes('&', "&aXP &fand &6coins&f!"), ChatColor.translateAlternateColorCodes('&', "&fCompleted: " + AchievementsHandler.getCache().getUnchecked(uuid).size())));
            achs.setItemMeta(achsMeta);
            gui.setItem(11, achs);
            // The value LevelUtil.getXP gives for the next level, minus current experience. If it
            // returns 500 and the player has 420, the lore shows 80.
            int xpToNext = LevelUtil.getXP(data.getLevel() + 1) - data.getExperience();
            // Damage value 3 on the legacy skull material selects the player-head variant, which
            // the SkullMeta owner then skins by player name.
            ItemStack skull = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
            SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
            skullMeta.setOwner(name);
            skullMeta.setDisplayName(ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Profile");
            skullMeta.setLore(Arrays.asList(ChatColor.translateAlternateColorCodes('&', "&fRank: " + rank), ChatColor.translateAlternateColorCodes('&', "&fLevel: &a" + data.getLevel()), ChatColor.translateAlternateColorCodes('&', "&fXP to next level: &a" + xpToNext), ChatColor.translateAlternateColorCodes('&', "&fAchievements unlocked: &6" + AchievementsHandler.getCache().getUnchecked(uuid).size()), "", ChatColor.translateAlternateColorCodes('&', "&4&lstore.example")));
            skull.setItemMeta(skullMeta);
            gui.setItem(13, skull);
            ItemStack bedrock = new ItemStack(Material.BEDROCK, 1);
            ItemMeta brMeta = Bukkit.getItemFactory().getItemMeta(Material.BEDROCK);
            brMeta.setDisplayName(ChatColor.GRAY + "Coming soon...");
            bedrock.setItemMeta(brMeta);
            gui.setItem(15, bedrock);
            ItemStack white = new ItemBuilder(Material.STAINED_GLASS_PANE).setDisplayName(" ").build();
            // Fills all 27 slots with a blank-named pane except the three feature slots, so the
            // items set above are not overwritten. Slots 11, 13 and 15 are the third, fifth and
            // seventh slots of the middle row.
            for (int i = 0; i < 9 * 3; i++) {
                if (i == 11 || i == 13 || i == 15) {
                    continue;
                }
                gui.setItem(i, white);
            }
            return gui;
        }
    });

    public static DynamicGui getGui(UUID uuid) {
        return cache.getUnchecked(uuid);
    }

    /**
     * Drops the cached menu so that the next getGui call rebuilds it; a UUID that is not cached is
     * left as it is.
     */
    public static void poison(UUID uuid) {
        cache.invalidate(uuid);
    }
}
