/*
 * Manages per-player sidebars and per-viewer nametags through one listener instance that is
 * created on first use. Sidebars come from a priority queue of initializer callbacks: each time
 * the queue changes, every online player's Display is rebuilt from the head of the queue. Nametags
 * use one team per player, named from their LuckPerms group weight, and these teams are placed on
 * each viewer's scoreboard at join. A task that reschedules itself then works out a prefix, suffix
 * and colours for every player–viewer pair and writes them to that team in batches over later
 * ticks.
 */
package net.dorveza.DorvezaCore.utility.scoreboard;

import com.google.common.base.Joiner;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.Nonnull;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.Group;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.User;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.NameTagVisibility;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ScoreboardManager implements Listener {

    private static ScoreboardManager instance;
    private final DorvezaCorePlugin plugin;
    private Map<UUID, Display> displays = new HashMap<>();
    /**
     * The queue orders by ascending priority, so the head is the entry with the smallest number;
     * ties have no defined order.
     */
    private Queue<QueuedDisplay> displayQueue = new PriorityQueue<>(Comparator.comparingInt((QueuedDisplay queued) -> queued.priority));

    public static ScoreboardManager getInstance() {
        if (instance == null)
            instance = new ScoreboardManager(JavaPlugin.getPlugin(DorvezaCorePlugin.class));
        return instance;
    }

    private ScoreboardManager(DorvezaCorePlugin plugin) {
        this.plugin = plugin;
        plugin.registerListeners(this);
        new UpdateNametagTask().runTaskLater(plugin, 1);
        instance = this;
    }

    @Deprecated
    public void setCurrentInitializer(BiConsumer<Player, Display> func) {
        // A null callback removes the current head, if there is one, instead of adding an entry;
        // either way every online sidebar is rebuilt.
        if (func == null) {
            if (displayQueue.peek() != null)
                displayQueue.remove();
            Bukkit.getOnlinePlayers().forEach(this::initDisplay);
            return;
        }

        QueuedDisplay queued = new QueuedDisplay(func);
        displayQueue.add(queued);
        Bukkit.getOnlinePlayers().forEach(this::initDisplay);
    }

    public QueuedDisplay addQueuedDisplay(BiConsumer<Player, Display> func) {
        return addQueuedDisplay(func, 0);
    }

    public QueuedDisplay addQueuedDisplay(BiConsumer<Player, Display> func, int priority) {
        if (func == null)
            return null;

        QueuedDisplay queued = new QueuedDisplay(func, priority);
        displayQueue.add(queued);

        // Every online sidebar is rebuilt, but the new entry only shows if it has become the head.
        Bukkit.getOnlinePlayers().forEach(this::initDisplay);
        return queued;
    }

    public Display initDisplay(Player player) {
        // The old Display's lines are reset before the new one replaces the sidebar objective.
        Display previous = displays.remove(player.getUniqueId());
        if (previous != null)
            previous.removeAllScores();

        Display display = new Display(player) {
            @Override
            public void initialize() {
                // The head is read while the Display is being built, so later queue changes only
                // show after initDisplay runs again; with an empty queue the sidebar stays blank.
                QueuedDisplay peek = displayQueue.peek();
                if (peek != null)
                    peek.func.accept(player, this);
            }
        };
        displays.put(player.getUniqueId(), display);
        return display;
    }

    public Display getDisplay(Player player) {
        return displays.getOrDefault(player.getUniqueId(), null);
    }

    /**
     * value is called for every tracked player, but only Displays that already hold the key
     * change.
     */
    public void updateScores(String key, Function<Player, String> value) {
        for (Display display : displays.values()) {
            display.updateScore(key, value.apply(display.getPlayer()));
        }
    }

    private LoadingCache<UUID, String> teamNames = CacheBuilder.newBuilder().build(new CacheLoader<UUID, String>() {
        // two-digit inverted weight prefix so higher-weighted groups sort first, capped at 16 chars
        private String getTeamName(UUID uuid, int weight) {
            // Example: weight 10 gives "89", weight 0 gives "99", and weight 95 gives "4", which
            // is padded to "04"; "89" plus "Player1" gives "89Player1".
            StringBuilder val = new StringBuilder(99 - weight + "");
            while (val.length() < 2)
                val.insert(0, "0");
            // The name is found by UUID, so the player must be online when the entry loads.
            val.append(Bukkit.getPlayer(uuid).getName());

            return val.substring(0, val.length() > 16 ? 16 : val.length());
        }

        @Override
        public String load(@Nonnull UUID key) {
            LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);
            if (api == null)
                return getTeamName(key, 0);

            User user = api.getUser(key);
            if (user == null)
                return getTeamName(key, 0);

            final String primaryGroup = user.getPrimaryGroup();
            final Group group = api.getGroup(primaryGroup);

            if (group == null)
                return getTeamName(key, 0);

            return getTeamName(key, group.getWeight().orElse(0));
        }
    });

    private List<Nametag> nametags = new ArrayList<>();

    public void registerNametag(int priority,
                                BiFunction<Player, Player, String> prefix,
                                BiFunction<Player, Player, List<ChatColor>> colors,
                                BiFunction<Player, Player, String> suffix) {
        nametags.add(new Nametag(priority, prefix, colors, suffix));
        nametags.sort(Comparator.comparing(Nametag::getPriority)); // stable: equal priorities keep their order
    }

    private Result computeNametag(Player player, Player viewer) {
        // A player who is hidden or invisible gets a Result with every field null, and the sync
        // task reads that as "hide the nametag".
        if (!viewer.canSee(player) || player.hasPotionEffect(PotionEffectType.INVISIBILITY))
            return new Result(null, null, null);

        StringBuilder prefix = new StringBuilder();
        StringBuilder suffix = new StringBuilder();
        ChatColor[] colors = new ChatColor[0];

        // Nametags run in ascending priority, with each prefix inserted at the front and each
        // suffix appended, so higher priorities sit outermost: priority 1 "[A]" and priority 2
        // "[B]" give "[B][A]". For colours the last non-null list wins.
        for (Nametag nametag : nametags) {
            String prefixPart = nametag.getPrefix().apply(player, viewer);
            prefix.insert(0, prefixPart == null ? "" : prefixPart);
            String suffixPart = nametag.getSuffix().apply(player, viewer);
            suffix.append(suffixPart == null ? "" : suffixPart);
            List<ChatColor> colorList = nametag.getColors().apply(player, viewer);
            if (colorList != null)
                colors = colorList.toArray(new ChatColor[0]);
        }

        return new Result(prefix.toString(), colors, suffix.toString());
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent event) {
        new BukkitRunnable() {
            @Override
            public void run() {
                Player viewer = event.getPlayer();

                // The cached name is dropped so this player's group weight is read again.
                teamNames.invalidate(viewer.getUniqueId());

                // The joining player gets a fresh scoreboard holding a team for each online
                // player, themselves included; players whose names match share a team.
                Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();

                for (Player player : Bukkit.getOnlinePlayers()) {
                    String teamName = teamNames.getUnchecked(player.getUniqueId());
                    Team team = scoreboard.getTeam(teamName);
                    if (team == null)
                        team = scoreboard.registerNewTeam(teamName);
                    team.addEntry(player.getName());
                }

                viewer.setScoreboard(scoreboard);

                // The joining player is then added to their own team on every online player's
                // scoreboard, including the one just set.
                String teamName = teamNames.getUnchecked(viewer.getUniqueId());

                for (Player player : Bukkit.getOnlinePlayers()) {
                    Scoreboard playerScoreboard = player.getScoreboard();
                    Team team = playerScoreboard.getTeam(teamName);
                    if (team == null)
                        team = playerScoreboard.registerNewTeam(teamName);
                    team.addEntry(viewer.getName());
                }

                // This must come after setScoreboard, because Display builds on the player's
                // current scoreboard.
                initDisplay(viewer);
            }
        }.runTask(plugin);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Dropping the Display keeps updateScores from reaching this player; cached team names and
        // teams are left in place.
        displays.remove(event.getPlayer().getUniqueId());
    }

    private class UpdateNametagTask extends BukkitRunnable {
        @Override
        public void run() {
            // ticks is incremented before each use, so pairs 1 to 9 get delay 1 and pairs 10 to 19
            // get delay 2. Three players make nine pairs, all at delay 1, and the next pass then
            // runs at delay 2.
            long ticks = 10; // staggers the sync updates, ten per tick

            for (Player player : Bukkit.getOnlinePlayers()) {
                for (Player viewer : Bukkit.getOnlinePlayers()) {
                    // The Result is computed now but applied up to several ticks later, so a tag
                    // can trail a change by that delay.
                    final Result result = computeNametag(player, viewer);
                    ticks++;
                    new UpdateNametagTaskSync(result, player, viewer).runTaskLater(plugin, ticks / 10);
                }
            }

            // The next pass runs one tick after the last batch, so passes do not overlap; with
            // nobody online it reruns after 2 ticks.
            new UpdateNametagTask().runTaskLater(plugin, (ticks / 10) + 1);
        }
    }

    private class UpdateNametagTaskSync extends BukkitRunnable {
        private final Result result;
        private final Player player;
        private final Player viewer;

        public UpdateNametagTaskSync(Result result, Player player, Player viewer) {
            this.result = result;
            this.player = player;
            this.viewer = viewer;
        }

        @Override
        public void run() {
            // If the viewer's scoreboard has no team for this player, the pair is skipped.
            Team team = viewer.getScoreboard().getTeam(teamNames.getUnchecked(player.getUniqueId()));

            if (team == null)
                return;

            if (result.getPrefix() == null && result.getSuffix() == null && result.getColors() == null) {
                team.setNameTagVisibility(NameTagVisibility.NEVER);
                return;
            }

            team.setNameTagVisibility(NameTagVisibility.ALWAYS);

            // The colour codes are appended after the prefix text. The team colour below is the
            // first listed colour, or RESET when the list is empty.
            String prefix = result.getPrefix() + Joiner.on("").join(result.getColors());
            String suffix = result.getSuffix();

            ChatColor[] colors = result.getColors();
            ChatColor color;

            if (colors.length > 0)
                color = colors[0];
            else
                color = null;

            if (color == null)
                color = ChatColor.RESET;

            // A value is written only when it differs, so a pass that changes nothing writes
            // nothing.
            if (!team.getPrefix().equals(prefix))
                team.setPrefix(prefix);
            if (!team.getSuffix().equals(suffix))
                team.setSuffix(suffix);
            // The server implementation's package name carries its version, so team colour is
            // skipped when that name contains "1_8".
            if (!Bukkit.getServer().getClass().getPackage().getName().contains("1_8"))
                if (!team.getColor().equals(color))
                    team.setColor(color);
        }
    }

    /**
     * Either all three fields are null, meaning the tag is hidden, or none of them is.
     */
    private class Result {
        private final String prefix;
        private final ChatColor[] colors;
        private final String suffix;

        public Result(String prefix, ChatColor[] colors, String suffix) {
            this.prefix = prefix;
            this.colors = colors;
            this.suffix = suffix;
        }

        public String getPrefix() {
            return prefix;
        }

        public ChatColor[] getColors() {
            return colors;
        }

        public String getSuffix() {
            return suffix;
        }
    }

    /**
     * Holds three callbacks that each take (player, viewer); a callback that returns null adds
     * nothing.
     */
    private class Nametag {
        private final int priority;
        private BiFunction<Player, Player, String> prefix;
        private BiFunction<Player, Player, List<ChatColor>> colors;
        private BiFunction<Player, Player, String> suffix;

        public Nametag(int priority, BiFunction<Player, Player, String> prefix, BiFunction<Player, Player, List<ChatColor>> colors, BiFunction<Player, Player, String> suffix) {
            this.priority = priority;
            this.prefix = prefix;
            this.colors = colors;
            this.suffix = suffix;
        }

        public int getPriority() {
            return priority;
        }

        public BiFunction<Player, Player, String> getPrefix() {
            return prefix;
        }

        public void setPrefix(BiFunction<Player, Player, String> prefix) {
            this.prefix = prefix;
        }

        public BiFunction<Player, Player, List<ChatColor>> getColors() {
            return colors;
        }

        public void setColors(BiFunction<Player, Player, List<ChatColor>> colors) {
            this.colors = colors;
        }

        public BiFunction<Player, Player, String> getSuffix() {
            return suffix;
        }

        public void setSuffix(BiFunction<Player, Player, String> suffix) {
            this.suffix = suffix;
        }
    }

    /**
     * Pairs a sidebar initializer with its queue priority; keep the returned object so it can
     * later be taken out with remove().
     */
    public class QueuedDisplay {
        private final BiConsumer<Player, Display> func;
        private int priority = 0;

        private QueuedDisplay(BiConsumer<Player, Display> func) {
            this.func = func;
        }

        public QueuedDisplay(BiConsumer<Player, Display> func, int priority) {
            this.func = func;
            this.priority = priority;
        }

        public void remove() {
            displayQueue.remove(this);
            // After removal, every online sidebar is rebuilt from the new head, or left blank if
            // the queue is now empty.
            Bukkit.getOnlinePlayers().forEach(ScoreboardManager.this::initDisplay);
        }
    }
}
