/*
 * Gives a player a head item whose owner is set to a named player, with a cooldown kept in Redis
 * for each server instance. Cooldown timestamps sit in a Redis hash keyed by this instance's name
 * and are mirrored in a static Guava cache that loads on demand. onCommand checks the sender type,
 * permission and argument, then checks the cooldown unless the sender holds the bypass permission.
 * It records the new time in the cache at once and in Redis asynchronously, then builds and gives
 * the head.
 */
package net.dorveza.DorvezaCore.cosmetics;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.UUID;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.CoreUtil;
import net.dorveza.DorvezaCore.utility.command.InventoryUtil;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

/**
 * Gives the sender the head of a named player, with a per-instance cooldown.
 */
public class HeadCommand implements CommandExecutor {

    private final DorvezaCorePlugin plugin;
    /**
     * Static, so all HeadCommand instances share one cache, and the loader fetches the plugin
     * through JavaPlugin.getPlugin instead of a field; entries have no time-based expiry and
     * change only through put or invalidate.
     */
    private static LoadingCache<UUID, Long> cache = CacheBuilder.newBuilder().build(
            new CacheLoader<UUID, Long>() {
                public Long load(@Nonnull UUID key) throws Exception {
                    DorvezaCorePlugin plugin =
                            JavaPlugin.getPlugin(DorvezaCorePlugin.class);
                    try (Jedis jedis = plugin.getJedis()) {
                        String lastUsage = jedis.hget("head-usage:" + CoreSettings.getInstance().getThisInstance(), key.toString());
                        // A player with no stored usage gets 0, so the elapsed time is very large
                        // and the cooldown check passes.
                        Long last = 0L;

                        if (lastUsage != null) {
                            last = Long.parseLong(lastUsage);
                        }

                        return last;
                    }
                }
            });

    public HeadCommand(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Called when a player executes the command.
     *
     * @param sender  The command's sender.
     * @param command The command.
     * @param label   The command's alias
     * @param args    The arguments provided.
     * @return Always true.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.players-only"));
            return true;
        }
        if (!sender.hasPermission("dorveza.core.head")) {
            sender.sendMessage(Localization.getInstance().tl("dorveza.global.access-denied"));
            return true;
        }

        if (args == null || args.length < 1) {
            sender.sendMessage(CosmeticsComponent.tl("head.usage"));
            return true;
        }

        String target = args[0];
        long now = System.currentTimeMillis();

        if (!sender.hasPermission("dorveza.core.head.bypass-cooldown")) {
            // On a miss this runs the Redis loader, and getUnchecked rethrows any checked
            // exception from it unchecked, so a Redis failure propagates out of onCommand.
            Long lastUsage = cache.getUnchecked(((Player) sender).getUniqueId());

            // Integer division truncates to whole seconds: if now - lastUsage is 4500 ms, elapsed
            // is 4, and with a cooldown of 60 the message shows 60 - 4 = 56 remaining.
            Long elapsed = (now - lastUsage) / 1000;
            if (elapsed < CosmeticsComponent.HEAD_COOLDOWN.getValue()) {
                sender.sendMessage(String.format(CosmeticsComponent.tl("head.cooldown"),
                        CoreUtil.niceFormat(CosmeticsComponent.HEAD_COOLDOWN.getValue() - elapsed.intValue())));
                return true;
            }
        }

        // Set synchronously so that a repeat use on this server sees the new time before the Redis
        // write finishes; bypass holders are recorded as well.
        cache.put(((Player) sender).getUniqueId(), now);
        new BukkitRunnable() {
            public void run() {
                try (Jedis jedis = plugin.getJedis()) {
                    UUID uuid = ((Player) sender).getUniqueId();
                    jedis.hset("head-usage:" + CoreSettings.getInstance().getThisInstance(), uuid.toString(), now + "");
                    // Dropping the entry after the write makes the next lookup reload the value
                    // from Redis.
                    cache.invalidate(uuid);
                }
            }
        }.runTaskAsynchronously(plugin);

        ItemStack is = new ItemStack(Material.SKULL_ITEM, 1, (short)3);
        SkullMeta meta = (SkullMeta) is.getItemMeta();
		meta.setOwner(target);
		is.setItemMeta(meta);
        InventoryUtil.giveItems((Player) sender, is);

        return true;
    }
}
