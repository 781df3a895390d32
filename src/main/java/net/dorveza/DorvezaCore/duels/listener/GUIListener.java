/*
 * Runs a two-step duel request through GUI clicks. add() opens a pending Choice for a sender and a
 * target. A "chooseduelkit <name>" action sets the kit and then either opens the arena GUI or, for
 * sumo, fixes the arena and starts. A "chooseduelarena <name>" action sets the arena and starts.
 * start() removes the choice and, in an async task, checks the target in Redis, publishes the
 * request on the DuelsCore channel and registers it with DuelsHandler.
 */
package net.dorveza.DorvezaCore.duels.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.DuelsComponent;
import net.dorveza.DorvezaCore.duels.DuelsHandler;
import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.guis.event.GUIClickEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;

public class GUIListener implements Listener {

    private final DorvezaCorePlugin plugin;
    /**
     * The map is static and shared by every instance, keyed by the sender's UUID, so each player
     * has at most one pending choice.
     */
    private static Map<UUID, Choice> choices = new HashMap<>();

    public GUIListener(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void on(final GUIClickEvent event) {
        // An action reads "<verb> <pick>". For example, "chooseDuelKit sumo" lowercases to the
        // verb "chooseduelkit" with pick "sumo". Actions with fewer than two tokens are ignored,
        // and tokens after the second are dropped.
        String[] split = event.getActionName().split(" ");
        if (split.length < 2) {
            return;
        }
        final String pick = split[1];

        switch (split[0].toLowerCase()) {
            case "chooseduelkit":
                // The GUI closes before the permission check, so it also closes when the pick is
                // denied.
                GUI.closeGUI(event.getPlayer());
                // Either the wildcard node or the per-kit node allows the pick. The node is built
                // with PermissionDefault.OP, so operators pass when it is not set explicitly.
                if (!event.getPlayer().hasPermission("dorveza.duels.kit.*") &&
                        !event.getPlayer().hasPermission(new Permission("dorveza.duels.kit." + pick, PermissionDefault.OP))) {
                    event.getPlayer().sendMessage(DuelsComponent.tl("1v1.cannot-use-kit"));
                    return;
                }
                // Without a pending choice from add(), the click only closes the GUI.
                Choice choice = choices.get(event.getPlayer().getUniqueId());
                if (choice != null) {
                    choice.setKit(pick);
                    // Sumo skips the arena menu and uses the arena named "sumo".
                    if (pick.equalsIgnoreCase("sumo")) {
                        choice.setArena("sumo");
                        start(event.getPlayer());
                    } else {
                        GUI.openGUI("1v1Arenas", event.getPlayer());
                    }
                }
                break;
            case "chooseduelarena":
                GUI.closeGUI(event.getPlayer());
                if (!event.getPlayer().hasPermission("dorveza.duels.arena.*") &&
                        !event.getPlayer().hasPermission(new Permission("dorveza.duels.arena." + pick, PermissionDefault.OP))) {
                    event.getPlayer().sendMessage(DuelsComponent.tl("1v1.cannot-use-arena"));
                    return;
                }
                Choice choice1 = choices.get(event.getPlayer().getUniqueId());
                if (choice1 != null) {
                    choice1.setArena(pick);
                    start(event.getPlayer());
                }
                break;
        }
    }

    private void start(final Player sender) {
        // The choice is removed before the task is scheduled, so further clicks find no pending
        // choice.
        final Choice choice = choices.get(sender.getUniqueId());
        choices.remove(sender.getUniqueId());
        new BukkitRunnable() {
            @Override
            public void run() {
                // try-with-resources hands the Jedis connection back once the lookup and publish
                // are done.
                try (Jedis jedis = plugin.getJedis()) {
                    // Both hashes must exist for the target: "player:<uuid>" with a proxy field
                    // and "onlinePlayers:<uuid>" with a server field. If either is missing, the
                    // sender is told the player was not found.
                    String proxy = jedis.hget("player:" + choice.getDest().toString(), "proxy");
                    if (proxy == null) {
                        sender.sendMessage(Localization.getInstance().tl("dorveza.global.player-not-found"));
                        return;
                    }
                    String server = jedis.hget("onlinePlayers:" + choice.getDest().toString(), "server");
                    if (server == null) {
                        sender.sendMessage(Localization.getInstance().tl("dorveza.global.player-not-found"));
                        return;
                    }

                    UUID senderUuid = sender.getUniqueId();
                    // The message is pipe-separated:
                    // duelreq|senderName|senderUuid|destUuid|kit|arena, e.g.
                    // duelreq|<name>|<uuid>|<uuid>|sumo|sumo.
                    jedis.publish("DuelsCore", "duelreq|" + sender.getName() + "|" + senderUuid + "|" + choice.getDest() +
                            "|" + choice.getKit() + "|" + choice.getArena());
                    // The localized text is a format string that takes the target's name.
                    sender.sendMessage(String.format(DuelsComponent.tl("1v1.request-sent"), choice.getDestName()));
                    DuelsHandler.newDuelRequest(senderUuid, choice.getDest(), sender.getName(),
                            choice.getDestName(), choice.getKit(), choice.getArena());
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Starts a selection for a sender; it must run before the kit and arena clicks, and a second
     * call replaces any earlier pending choice.
     */
    public static void add(UUID uniqueId, UUID dest, String destName) {
        choices.put(uniqueId, new Choice(uniqueId, dest, destName));
    }

    /**
     * Holds one pending request: the fixed sender and target, plus kit and arena, which stay null
     * until the matching clicks set them.
     */
    private static class Choice {
        private final UUID sender;
        private final UUID dest;
        private final String destName;
        private String kit, arena;

        private Choice(UUID sender, UUID dest, String destName) {
            this.sender = sender;
            this.dest = dest;
            this.destName = destName;
        }

        public UUID getDest() {
            return dest;
        }

        public String getDestName() {
            return destName;
        }

        public String getKit() {
            return kit;
        }

        public void setKit(String kit) {
            this.kit = kit;
        }

        public String getArena() {
            return arena;
        }

        public void setArena(String arena) {
            this.arena = arena;
        }

        public UUID getSender() {
            return sender;
        }
    }
}
