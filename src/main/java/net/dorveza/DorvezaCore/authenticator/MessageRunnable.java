/*
 * Every 100 ticks, this task reminds each online player who holds the lock permission and is still
 * locked to either obtain a code or enter one. The choice depends on whether their status says the
 * code was already obtained.
 */
package net.dorveza.DorvezaCore.authenticator;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.authenticator.Authenticator.Status;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

import static net.dorveza.DorvezaCore.authenticator.AuthenticatorComponent.NOT_AUTHENTICATED;
import static net.dorveza.DorvezaCore.authenticator.AuthenticatorComponent.OBTAIN_CODE;

public class MessageRunnable extends BukkitRunnable {

    private final BukkitTask task;

    public MessageRunnable(DorvezaCorePlugin plugin){
        // Creating the object schedules it at once, asynchronously, with a 100-tick delay and a
        // 100-tick period.
        task = this.runTaskTimerAsynchronously(plugin, 100, 100);
    }

    @Override
    public void cancel() {
        // Cancels through the handle returned at scheduling time.
        task.cancel();
    }

    @Override
    public void run() {
        for(Player player : Bukkit.getOnlinePlayers()){
            // Players without this permission are skipped even if they are locked.
            if(!player.hasPermission("mcauthenticator.lock"))
                continue;
            if(!Authenticator.isUserLocked(player.getUniqueId()))
                continue;

            Status status = Authenticator.getStatus(player.getUniqueId());
            if(status.isCodeObtained()) NOT_AUTHENTICATED.msg(player);
            else OBTAIN_CODE.msg(player);
        }
    }
}
