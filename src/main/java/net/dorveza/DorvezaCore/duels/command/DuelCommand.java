/*
 * Handles /1v1 (alias duel). It first enforces an optional weekly cap on duels the sender started
 * and won, using cached stats on the calling thread. The target name is then resolved through
 * Redis hashes in an async task. Only if every lookup succeeds does the task open the 1v1Kits GUI
 * and record sender, target UUID and name in GUIListener.
 */
package net.dorveza.DorvezaCore.duels.command;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.DuelsComponent;
import net.dorveza.DorvezaCore.duels.Messages;
import net.dorveza.DorvezaCore.duels.gui.DuelStatCache;
import net.dorveza.DorvezaCore.duels.listener.GUIListener;
import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

@Permissible("dorveza.duels.invite")
@NoConsole
public class DuelCommand extends DorvezaCommand {

    private final DorvezaCorePlugin plugin;

    public DuelCommand(DorvezaCorePlugin plugin) {
        super("1v1", Collections.singletonList("duel"));
        this.plugin = plugin;
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {

        // A WEEKLY_LIMIT of zero or less turns the cap off.
        Integer limit = DuelsComponent.WEEKLY_LIMIT.getValue();

        // Players with dorveza.duels.limit-bypass skip the count entirely.
        if (limit > 0 && !sender.hasPermission("dorveza.duels.limit-bypass")) {

            // start of the current week
            Calendar cal = Calendar.getInstance(Locale.UK);
            // Locale.UK makes Monday the first day of the week, and the zeroed time fields put the
            // cutoff at midnight.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.clear(Calendar.MINUTE);
            cal.clear(Calendar.SECOND);
            cal.clear(Calendar.MILLISECOND);

            // On a Wednesday at 15:30 the cutoff becomes that week's Monday at 00:00. On a Sunday
            // it becomes the Monday six days earlier, since a UK week ends on Sunday.
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

            // Only duels held in DuelStatCache for this player are counted.
            List<DuelStatCache.Duel> cache = DuelStatCache.get().getCache(((Player) sender).getUniqueId());

            // A duel counts only if the player was the sender, its ending reason is WON in any
            // case, and it ended at or after the cutoff. With a limit of 5, five such wins make
            // lastDuels >= limit and block the sixth request.
            long lastDuels = cache.stream()
                    .filter(d -> d.getSenderUUID().equals(((Player) sender).getUniqueId()) &&
                            d.getEndingReason().equalsIgnoreCase("WON") &&
                            d.getTimestamp() >= cal.getTimeInMillis()).count();

            if (lastDuels >= limit) {
                Messages.WEEKLY_DUEL_LIMIT.msg(sender, "%l%", limit + "");
                return;
            }

        }

        // The limit check runs before the argument check, so a capped player gets the limit
        // message even for a bare /1v1.
        if (args == null || args.length < 1) {
            Messages.USAGE.msg(sender);
        } else {
            final String name = args[0];
            // Self-duels are caught by comparing names without regard to case.
            if (name.equalsIgnoreCase(sender.getName())) {
                Messages.NO_DUEL_YOURSELF.msg(sender);
                return;
            }
            new BukkitRunnable() {
                @Override
                public void run() {
                    try (Jedis jedis = plugin.getJedis()) {
                        // uuidCache is keyed by lowercased name, so the lookup ignores the case of
                        // the typed name.
                        String uuidCache = jedis.hget("uuidCache", name.toLowerCase());
                        if (uuidCache == null) {
                            Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                            return;
                        }
                        // UUID.fromString throws IllegalArgumentException if the cached value is
                        // malformed.
                        UUID uuid = UUID.fromString(uuidCache);
                        // The proxy, name and current server entries must each be present. If any
                        // is missing, the player gets the same "not found" message as for an
                        // unknown name.
                        String proxy = jedis.hget("player:" + uuid.toString(), "proxy");
                        if (proxy == null) {
                            Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                            return;
                        }
                        String playerName = jedis.hget("player:" + uuid.toString(), "name");
                        if (playerName == null) {
                            Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                            return;
                        }
                        String server = jedis.hget("onlinePlayers:" + uuid.toString(), "server");
                        if (server == null) {
                            Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                            return;
                        }
                        // A msgoffline value of "1" also makes the target appear not found.
                        String msgoffline = jedis.hget("msgoffline", uuid.toString());
                        if (msgoffline != null && msgoffline.equals("1")) {
                            Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                            return;
                        }
                        // The stored display name, not the typed one, is passed to GUIListener
                        // along with both UUIDs, for the kit choice made in the opened GUI.
                        GUI.openGUI("1v1Kits", ((Player) sender));
                        GUIListener.add(((Player) sender).getUniqueId(), uuid, playerName);
                    }
                }
            }.runTaskAsynchronously(plugin);
        }
    }
}
