/*
 * Keeps each player's vanish state in step between the vanish API and the Redis-backed
 * VanishStatus cache. Before login, the player's highest sv.use and sv.see levels are read from
 * LuckPerms and put on a freshly loaded status. On join, the stored vanished flag is pushed into
 * the vanish API and the status is saved. Whenever the API reports a vanish change, a delayed task
 * copies the player's invisibility back into the status and saves it. The pre-login step must run
 * before join for the levels to be current when join saves them.
 */
package net.dorveza.DorvezaCore.vanish;

import com.connorlinfoot.actionbarapi.ActionBarAPI;

import de.myzelyam.api.vanish.PlayerVanishStateChangeEvent;
import de.myzelyam.api.vanish.VanishAPI;

import java.util.UUID;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.Node;
import me.lucko.luckperms.api.User;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class RedisHandler implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onAsyncPlayerPreLogin(AsyncPlayerPreLoginEvent e) {
        // -1 means no level; it stays -1 when LuckPerms is absent or the user cannot be loaded.
        int useLevel = -1;
        int seeLevel = -1;

        LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);
        if (api == null) {
            return;
        }

        UUID uuid = e.getUniqueId();
        User user = api.getUser(uuid);

        // A user not yet in LuckPerms' memory is loaded from storage before asking again.
        if (user == null) {
            api.getStorage().loadUser(uuid);
            user = api.getUser(uuid);
        }

        if (user != null) {
            // Counts down from 10 so the match is the highest level, e.g. a user holding sv.use.3
            // and sv.use.7 gets 7.
            for (int x = 10; x >= 0; x--) {
                Node node = api.getNodeFactory().newBuilder("sv.use." + x).setValue(true).build();
                if (user.hasPermission(node).asBoolean() || user.inheritsPermission(node).asBoolean()) {
                    useLevel = x;
                    break;
                }
            }
            for (int x = 10; x >= 0; x--) {
                Node node = api.getNodeFactory().newBuilder("sv.see." + x).setValue(true).build();
                if (user.hasPermission(node).asBoolean() || user.inheritsPermission(node).asBoolean()) {
                    seeLevel = x;
                    break;
                }
            }
        }

        // Dropping the entry forces get to reload from Redis, so the vanished flag is fresh before
        // the levels are overwritten; these levels reach Redis when onPlayerJoin saves the status.
        VanishStatus.invalidate(uuid);
        final VanishStatus status = VanishStatus.get(uuid);
        status.setSeeLevel(seeLevel);
        status.setUseLevel(useLevel);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        VanishStatus status = VanishStatus.get(player.getUniqueId());

        // Only acts when the stored flag and the API disagree, so a matching state is left
        // untouched.
        if (status.isVanished() && !VanishAPI.isInvisible(player)) {
            VanishAPI.hidePlayer(player);
        } else if (!status.isVanished() && VanishAPI.isInvisible(player)) {
            VanishAPI.showPlayer(player);
        }

        VanishStatus.save(status);

        // Sends empty text to the player's action bar.
        ActionBarAPI.sendActionBar(e.getPlayer(), "", 10);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerVanishStateChange(PlayerVanishStateChangeEvent e) {
        // Runs one tick later, off the main thread, so the task reads the invisibility the change
        // produced.
        new SaveVanishStatusTask(e.getUUID()).runTaskLaterAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class), 1);
    }

    /**
     * Runnable to save a player's vanish state after the player's internal state was changed
     */
    public static class SaveVanishStatusTask extends BukkitRunnable {

        private final UUID uuid;

        public SaveVanishStatusTask(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public void run() {
            VanishStatus status = VanishStatus.get(uuid);

            // The stored flag is taken from the vanish API, not from the event.
            boolean invisible = VanishAPI.isInvisible(Bukkit.getPlayer(uuid));
            status.setVanished(invisible);

            VanishStatus.save(status);
        }
    }

}
