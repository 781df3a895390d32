/*
 * Lists the duel servers registered in Redis to the command sender, doing all Redis work in an
 * asynchronous Bukkit task. It scans keys matching duelServers:*, takes the server name from the
 * text after the prefix, reads each key's status and info hash fields and picks a chat color from
 * the parsed status. The results are printed sorted by name. The Jedis connection taken from the
 * plugin is closed whether the scan finishes or fails.
 */
package net.dorveza.DorvezaCore.duels.command;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.Status;
import net.dorveza.DorvezaCore.utility.JedisUtil;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

@Permissible("dorveza.duels.duellist")
public class DuelListCommand extends DorvezaCommand {
    private final DorvezaCorePlugin plugin;

    public DuelListCommand(DorvezaCorePlugin plugin) {
        super("duellist");
        this.plugin = plugin;
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        (new BukkitRunnable() {
            public void run() {
                // Captures the key text after the prefix up to the first whitespace, so the key
                // duelServers:duel-1 yields the name duel-1.
                Pattern p = Pattern.compile("duelServers:(\\S+)");
                // Keyed by server name, so a second key yielding the same name overwrites the
                // earlier entry.
                Map<String, DuelListCommand.ServerStatus> servers = new HashMap();

                try {
                    Jedis j = DuelListCommand.this.plugin.getJedis();

                    // The labeled block lets the success path break out to the close below. Any
                    // failure closes the connection inside the catch and rethrows, so the
                    // connection is closed on both paths.
                    scanKeys: {
                        try {
                            JedisUtil.scan(j, "duelServers:*").forEach((s) -> {
                                Matcher matcher = p.matcher(s);
                                // Keys the pattern cannot match are skipped; find searches
                                // anywhere in the key rather than requiring the whole key to
                                // match.
                                if(!matcher.find()) {
                                    return;
                                }
                                String name = matcher.group(1);
                                String statRaw = j.hget(s, "status");
                                Status status = null;

                                try {
                                    // Upper-casing lets busy or Busy map to BUSY; text naming no
                                    // constant falls back to UNKNOWN, which is shown in gray.
                                    status = Status.valueOf(statRaw.toUpperCase());
                                } catch (IllegalArgumentException e) {
                                    status = Status.UNKNOWN;
                                }

                                String info = j.hget(s, "info");
                                ChatColor color;
                                switch(status) {
                                    case AWAITING:
                                        color = ChatColor.GREEN;
                                        break;
                                    case PREPARING:
                                    case READY:
                                        color = ChatColor.YELLOW;
                                        break;
                                    case BUSY:
                                        color = ChatColor.GOLD;
                                        break;
                                    case FATAL:
                                        color = ChatColor.RED;
                                        break;
                                    default:
                                        color = ChatColor.GRAY;
                                }
                                // The color code is prefixed to the raw status text, so the player
                                // sees the original spelling rather than the enum name.
                                servers.put(name, new DuelListCommand.ServerStatus(name, color + statRaw, info, null, null));

                            });
                            // With no servers only this message is sent, since the sorted listing
                            // below then has nothing to print.
                            if (servers.isEmpty()) sender.sendMessage(ChatColor.RED + "No duel servers found.");
                            // Copying into a TreeMap orders lines by the natural String order of
                            // names, so duel-10 prints before duel-2. The description part is
                            // dropped when the info field is absent.
                            new TreeMap<>(servers).values().forEach(st -> sender.sendMessage(ChatColor.AQUA + st.name + ChatColor.WHITE + ": " + st.status + (st.description == null ? "" : ChatColor.WHITE + " - " + st.description)));
                            break scanKeys;
                        } catch (Throwable scanError) {
                            if (j != null) {
                                try {
                                    j.close();
                                } catch (Throwable closeError) {
                                    scanError.addSuppressed(closeError);
                                }
                            }

                            throw scanError;
                        }
                    }

                    if (j != null) {
                        j.close();
                    }

                } catch (Throwable error) {
                    throw error;
                }
            }
        }).runTaskAsynchronously(this.plugin);
    }

    private static class ServerStatus {
        private String name;
        private String status;
        private String description;
        private String sender;
        private String receiver;

        public ServerStatus(String name, String status, String description, String sender, String receiver) {
            this.name = name;
            this.status = status;
            this.description = description;
            this.sender = sender;
            this.receiver = receiver;
        }
    }
}
