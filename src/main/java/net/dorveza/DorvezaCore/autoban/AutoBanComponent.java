/*
 * Listens for anticheat violation events and kicks or bans a player whose violation count for a
 * check reaches a threshold set for this server instance in two database tables. A repeating async
 * task clears and reloads the ban and kick threshold maps under the same object lock that
 * onViolation holds. onViolation stores the latest count per check type and subtype for each
 * player and forgets a player's counts after ten minutes without a stored violation. It skips
 * players who are bypassing, already being punished or at high ping. Bans take a type and length
 * from the category's policies, based on the player's prior offences, and both actions go through
 * RedisHandler.newOffence.
 */
package net.dorveza.DorvezaCore.autoban;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import me.levansj01.verus.api.check.Check;
import me.levansj01.verus.api.events.ViolationEvent;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigEntry;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.command.PingCommand;
import net.dorveza.skycadepunishments.bukkit.data.RedisHandler;
import net.dorveza.skycadepunishments.data.Category;
import net.dorveza.skycadepunishments.data.Punishment;
import net.dorveza.skycadepunishments.data.PunishmentHistory;
import net.dorveza.skycadepunishments.data.Punishments;
import net.dorveza.skycadepunishments.enumerations.PunishmentType;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class AutoBanComponent extends Component implements Listener {


    /**
     * Handle to the reload timer, kept so onDisable can cancel it.
     */
    private final BukkitTask cleanupTask;
    /**
     * Ban thresholds, keyed by check type and then subtype, giving the violation count that
     * triggers a ban; only load fills it. A check absent from this map never leads to a ban.
     */
    private Map<String, Map<String, Integer>> banViolations = new HashMap<>();
    /**
     * Same layout as banViolations, used for kicks.
     */
    private Map<String, Map<String, Integer>> kickViolations = new HashMap<>();
    /**
     * For each player, the last violation count seen for each check type and subtype; each event
     * overwrites its count rather than adding to it.
     */
    private Map<UUID, Map<String, Map<String,Integer>>> playerViolations = new HashMap<>();
    /**
     * Epoch milliseconds of the last violation stored for a player without punishing them; it
     * drives the ten-minute expiry in onViolation.
     */
    private Map<UUID, Long> lastViolations = new HashMap<>();

    /**
     * Players with a ban in flight; their further violations are ignored until they quit and
     * onPlayerQuit removes them.
     */
    private List<UUID> banning = new ArrayList<>();
    private List<UUID> kicking = new ArrayList<>();
    /**
     * Synchronized because an async task in bypassPlayer removes entries while event handlers read
     * the list.
     */
    private List<UUID> bypassing = Collections.synchronizedList(new ArrayList<>());

    /**
     * A ping at or above this value suppresses punishment; the constructor registers it with
     * CoreSettings, and it defaults to 300.
     */
    private static ConfigEntry<Integer> AUTOBAN_PING = new ConfigEntry<>("core", "autoban-ping", 300);

    private boolean DEBUG = false;

    public AutoBanComponent(DorvezaCorePlugin plugin) {
        super("autoban", plugin, true);

        new AutoBanCommand(this);

        CoreSettings.getInstance().registerSetting(AUTOBAN_PING);

        // Starts at once (delay 0) and repeats every 600 ticks, which is 30 seconds at the normal
        // 20 ticks per second, off the main thread.
        cleanupTask = new BukkitRunnable() {
            @Override
            public void run() {
                // onViolation holds the same lock, so it never sees the maps half reloaded
                synchronized (AutoBanComponent.this) {
                    // load only adds or overwrites entries, so clearing first is what drops a
                    // threshold whose row was deleted from the database.
                    banViolations.clear();
                    kickViolations.clear();
                    load();
                }
            }
        }.runTaskTimerAsynchronously(plugin, 0, 600); // Clear cache and reload.
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // Until this runs, neither ViolationEvent nor PlayerQuitEvent reaches the handlers below.
        this.getPlugin().getServer().getPluginManager().registerEvents(this, this.getPlugin());
    }

    /**
     * ignoreCancelled skips violation events that another listener cancelled; synchronized makes
     * the whole method mutually exclusive with the reload task.
     */
    @EventHandler(ignoreCancelled = true)
    public synchronized void onViolation(ViolationEvent event) {
        if (bypassing.contains(event.getPlayer().getUniqueId())) {
            return;
        }

        Check check = event.getCheck();
        if (DEBUG) {
            Bukkit.getLogger().info(event.getPlayer().getName() + " fired " + check.getType() + " " + check.getSubType() + " " + event.getViolations());
        }
        // Returns early for checks with no threshold in either table, before any per-player state
        // is touched.
        if (!isBeingBannedFor(check) && !isBeingKickedFor(check)) {
            return;
        }

        Player offender = event.getPlayer();
        // A player already queued for a ban or kick is not punished a second time while the first
        // offence is processed.
        if (banning.contains(offender.getUniqueId()) || kicking.contains(offender.getUniqueId())) {
            return;
        }

        if (PingCommand.getPing(offender.getName()) >= AUTOBAN_PING.getValue()) {
            if (DEBUG) {
                Bukkit.getLogger().info("Ignoring " + offender.getName() + " due to ping. Ping: " + PingCommand.getPing(offender.getName()));
            }
            return;
        }

        // Forget violations older than ten minutes
        if (lastViolations.containsKey(offender.getUniqueId())) {
            // Example: with a count stored at t=1,000,000 ms, an event at t=1,600,000 or later
            // drops all stored counts, so the new count starts alone.
            if (lastViolations.get(offender.getUniqueId()) + 600000 <= System.currentTimeMillis()) {
                playerViolations.remove(offender.getUniqueId());
                lastViolations.remove(offender.getUniqueId());
            }
        }

        // getOrDefault hands a new player fresh maps, which become shared state only at the final
        // put, so a punished player's counts are never stored.
        Map<String,Map<String,Integer>> theirViolations = playerViolations.getOrDefault(offender.getUniqueId(), new HashMap<>());
        Map<String, Integer> theirSubViolations = theirViolations.getOrDefault(check.getType(), new HashMap<>());
        // Stores the event's count as reported, replacing any earlier count for this subtype.
        theirSubViolations.put(check.getSubType(), event.getViolations());
        theirViolations.put(check.getType(), theirSubViolations);

        // Ban is tested before kick, so a check listed in both tables with both thresholds reached
        // leads to a ban. Example: with a ban threshold of 10 for a type and subtype, an event
        // count of 10 gives 10 >= 10 and a ban. isBeingBannedFor guarantees the threshold lookup
        // finds an entry here.
        if (isBeingBannedFor(check) && theirViolations.get(check.getType()).get(check.getSubType()) >= banViolations.get(check.getType()).get(check.getSubType())) {
            // Added before banPlayer runs, so a violation arriving while the offence is being sent
            // is dropped by the check above.
            banning.add(offender.getUniqueId());
            banPlayer(offender);
            playerViolations.remove(offender.getUniqueId());
            lastViolations.remove(offender.getUniqueId());
        } else if (isBeingKickedFor(check) && theirViolations.get(check.getType()).get(check.getSubType()) >= kickViolations.get(check.getType()).get(check.getSubType())) {
            kicking.add(offender.getUniqueId());
            kickPlayer(offender);
            playerViolations.remove(offender.getUniqueId());
            lastViolations.remove(offender.getUniqueId());
        } else {
            // Counts are stored and the timestamp refreshed only when no threshold is reached,
            // which restarts the ten-minute window.
            playerViolations.put(offender.getUniqueId(), theirViolations);
            lastViolations.put(offender.getUniqueId(), System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Clears the in-flight flags so a player who rejoins can be punished again.
        banning.remove(event.getPlayer().getUniqueId());
        kicking.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Reads both threshold tables for this instance and merges the rows into the ban and kick
     * maps; a row for a type and subtype already present overwrites its amount. SQL errors are
     * rethrown as RuntimeException. Only the cleanup task calls this, and it holds the lock while
     * doing so.
     */
    private void load() {
        if (DEBUG) {
            Bukkit.getLogger().info("Reloading violations.");
        }

        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            // The instance id is bound as a parameter, so only rows for this server instance are
            // read.
            String sql = "SELECT * FROM dorveza_autoban_violations WHERE instance = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());

                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    String type = resultSet.getString("type");
                    String subtype = resultSet.getString("subtype");
                    int amount = resultSet.getInt("amount");
                    if (banViolations.containsKey(type)) {
                        Map<String,Integer> typeAmount = banViolations.get(type);
                        typeAmount.put(subtype, amount);
                        banViolations.put(type, typeAmount);
                    } else {
                        Map<String,Integer> typeAmount = new HashMap<>();
                        typeAmount.put(subtype, amount);
                        banViolations.put(type, typeAmount);
                    }

                }
            }
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }

        try (Connection connection = CoreSettings.getInstance().getConnection()) {
            String sql = "SELECT * FROM dorveza_autokick_violations WHERE instance = ?";
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, CoreSettings.getInstance().getThisInstance());

                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    String type = resultSet.getString("type");
                    String subtype = resultSet.getString("subtype");
                    int amount = resultSet.getInt("amount");
                    if (kickViolations.containsKey(type)) {
                        Map<String,Integer> typeAmount = kickViolations.get(type);
                        typeAmount.put(subtype, amount);
                        kickViolations.put(type, typeAmount);
                    } else {
                        Map<String,Integer> typeAmount = new HashMap<>();
                        typeAmount.put(subtype, amount);
                        kickViolations.put(type, typeAmount);
                    }

                }
            }
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }

        if (DEBUG) {
            Bukkit.getLogger().info("Banning for: " + banViolations.toString());
            Bukkit.getLogger().info("Kicking for: " + kickViolations.toString());
        }
    }

    /**
     * Counts the offender's cached punishments that have a category, are expired, and either equal
     * the "mal" category or share at least one group with it. That count plus one, for this
     * offence, selects a policy that gives the punishment type and length. If no policy applies,
     * nothing is sent, yet the player stays in banning until they quit.
     */
    private void banPlayer(Player offender) {
        Category category = Category.get("mal");
        PunishmentHistory history = Punishments.PUNISHMENT_CACHE.getUnchecked(offender.getUniqueId());
        Stream<Punishment> punishmentStream = history.stream().filter(e -> {
            if (e.getCategory() == null) {
                return false;
            }
            if (!e.isExpired()) {
                return false;
            }
            if (e.getCategory().equals(category)) {
                return true;
            }
            HashSet<String> groups = new HashSet<>(category.getGroups());
            groups.retainAll(e.getCategory().getGroups());
            return !groups.isEmpty();
        });
        long amount = punishmentStream.count();
        // Pick the strictest policy reached by the offence count
        Category.Policy applicable = null;
        // Takes the policy with the largest amount not above amount + 1. Example: with policies at
        // 1, 3 and 5 and two prior offences, the limit is 3, so policies 1 and 3 qualify and 3
        // wins.
        for (Category.Policy policy : category.getPolicies()) {
            if (policy.getAmount() <= amount + 1) {
                if (applicable == null || (applicable.getAmount() < policy.getAmount())) {
                    applicable = policy;
                }
            }
        }

        String reason = category.getDisplayName() + " - " + ChatColor.stripColor(Localization.Global.SERVER_NAME.getMessage());

        if (applicable == null) {
            return;
        }

        long length = applicable.getLength();
        PunishmentType punishmentType = applicable.getPunishmentType();

        // The offence is sent off the main thread; the length, type and reason are computed before
        // scheduling.
        new BukkitRunnable() {
            @Override
            public void run() {

                if (DEBUG) {
                    Bukkit.getLogger().info("Banning player " + offender.getName());
                }
                RedisHandler.newOffence(offender.getUniqueId(), offender.getName(), UUID.fromString("45c6f426-ebac-472a-9a19-152f8f8af5e0"), "DorvezaAnticheat",
                        Category.get("mal"), punishmentType, length, reason, true);
            }
        }.runTaskAsynchronously(DorvezaCorePlugin.getInstance());
    }

    /**
     * Sends a kick with no category and length 0 directly on the calling thread, whereas banPlayer
     * schedules its send.
     */
    private void kickPlayer(Player offender) {
        if (DEBUG) {
            Bukkit.getLogger().info("Kicking player " + offender.getName());
        }

        String reason = "Anticheat Violations - " + ChatColor.stripColor(Localization.Global.SERVER_NAME.getMessage());

        RedisHandler.newOffence(offender.getUniqueId(), offender.getName(), UUID.fromString("45c6f426-ebac-472a-9a19-152f8f8af5e0"), "DorvezaAnticheat",
                null, PunishmentType.KICK, 0, reason, true);
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    public Map<String, Map<String, Integer>> getBanViolations() {
        return banViolations;
    }

    /**
     * True only when the ban table has an entry for both the check's type and its subtype;
     * onViolation relies on this before unboxing the threshold.
     */
    public boolean isBeingBannedFor(Check check) {
        return (banViolations.containsKey(check.getType()) && banViolations.get(check.getType()).containsKey(check.getSubType()));
    }

    public boolean isBeingKickedFor(Check check) {
        return (kickViolations.containsKey(check.getType()) && kickViolations.get(check.getType()).containsKey(check.getSubType()));
    }

    /**
     * Exempts the player from automatic punishment for 3600 ticks, three minutes at 20 ticks per
     * second, after which an async task removes the entry. Calling it twice adds the UUID twice,
     * and the first removal leaves one copy, so the exemption lasts until the second task runs.
     */
    public void bypassPlayer(Player player) {
        bypassing.add(player.getUniqueId());
        new BukkitRunnable() {
            @Override
            public void run() {
                bypassing.remove(player.getUniqueId());
            }
        }.runTaskLaterAsynchronously(DorvezaCorePlugin.getInstance(), 60 * 60);
    }

    public boolean isBypassing(Player player) {
        return bypassing.contains(player.getUniqueId());
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Stops the reload timer so it does not keep running after the component is disabled.
        cleanupTask.cancel();
    }
}
