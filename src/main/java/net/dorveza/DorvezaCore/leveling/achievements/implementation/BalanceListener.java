/*
 * Watches online players' money through the Vault Economy service and raises a "balance"
 * achievement event when a balance changes. Each run compares the cached balance for every online
 * player with the live balance. On a difference it drops the cache entry and fires an event whose
 * matcher reloads the entry and accepts achievements whose "balance" parameter is at most the new
 * amount. The economy lookup is a static Callable set by the constructor and shared with the
 * static cache loader. run cancels itself while no instance has set it.
 */
package net.dorveza.DorvezaCore.leveling.achievements.implementation;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.UUID;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import net.milkbowl.vault.economy.Economy;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.leveling.achievements.Achievement;
import net.dorveza.DorvezaCore.leveling.achievements.CoreAchievementEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class BalanceListener extends BukkitRunnable {

    private final DorvezaCorePlugin plugin;
    private static Callable<Economy> econ;

    public BalanceListener(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
        // The provider is looked up again on every call rather than kept, so each check uses the
        // registration that is current at that moment.
        econ = () -> plugin.getServer().getServicesManager().getRegistration(Economy.class).getProvider();
    }

    private static LoadingCache<UUID, Double> moneyCache = CacheBuilder.newBuilder().build(new CacheLoader<UUID, Double>() {
        @Override
        public Double load(@Nonnull UUID key) throws Exception {
            // The first lookup for a player stores their live balance. A player's first pass
            // therefore finds the two values equal and fires nothing.
            return econ == null ? 0 : econ.call().getBalance(Bukkit.getOfflinePlayer(key));
        }
    });

    @Override
    public void run() {
        if (econ == null) {
            this.cancel();
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                // Double.equals compares exact values: a cached 100.0 against a live 100.5 fires
                // an event, while an unchanged balance fires none.
                if (!moneyCache.getUnchecked(player.getUniqueId()).equals(econ.call().getBalance(player))) {
                    // update cache
                    moneyCache.invalidate(player.getUniqueId());

                    // call event
                    Bukkit.getPluginManager().callEvent(new CoreAchievementEvent(player, "balance") {
                        @Override
                        public boolean matcher(Achievement achievement) {
                            // The first matcher call after the invalidation reloads the balance,
                            // so thresholds compare against the new amount: at 150, a threshold of
                            // 100 matches and 200 does not.
                            return achievement.getJsonParams().get("balance").getAsDouble() <= moneyCache.getUnchecked(player.getUniqueId());
                        }
                    });
                }
            } catch (Exception e) {
                // Any provider or event failure ends this pass, so players later in the loop are
                // not checked until the next run.
                throw new RuntimeException(e);
            }
        }
    }

}
