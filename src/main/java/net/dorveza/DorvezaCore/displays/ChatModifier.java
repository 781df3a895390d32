/*
 * Singleton chat listener that rebuilds each chat line for each recipient, adding hover text, a
 * click action and a prefix supplied by the registered Modifiers. At LOWEST priority it can
 * replace the format with a configured base format. At MONITOR it cancels the event, logs the
 * plain line, splits the format around the name and message placeholders, and sends each recipient
 * a component message, skipping recipients who ignore the sender. Ignore lists come from Redis
 * sets and are cached per viewer for one minute. A message on the Redis "Ignore" channel carrying
 * a UUID drops that viewer's cached entry early.
 */
package net.dorveza.DorvezaCore.displays;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.dorveza.DorvezaCore.ConfigEntry;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class ChatModifier implements Listener {

    private final DorvezaCorePlugin plugin;

    private static final ConfigEntry<Boolean> DISABLE_CHAT_REWRITE = new ConfigEntry<>("chat", "disable-rewrite", false);

    /**
     * Ordered by position. Because the TreeSet compares only position, a modifier with the same
     * position as one already present is not added.
     */
    private Set<Modifier> modifiers = new TreeSet<>(Comparator.comparingInt(o -> o.position));

    public static final ConfigEntry<String> BASE_FORMAT = new ConfigEntry<>("chat", "base-format", "default");

    private LoadingCache<UUID, Set<UUID>> ignoreCache;

    private static ChatModifier instance;

    /**
     * The first call runs the constructor, which registers the listener, the settings and the
     * Redis subscription; later calls return the same instance.
     */
    public static ChatModifier getInstance() {
        if (instance == null) {
            instance = new ChatModifier();
        }
        return instance;
    }

    private ChatModifier() {
        this.plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);

        plugin.registerListeners(this);
        CoreSettings.getInstance().registerSetting(BASE_FORMAT, DISABLE_CHAT_REWRITE);

        // A cache miss reads the Redis set "ignored:<uuid>" holding that viewer's ignored UUIDs.
        // Entries expire one minute after they are loaded, so an ignore change takes effect within
        // a minute even without a pub/sub message.
        ignoreCache = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.MINUTES).build(new CacheLoader<UUID, Set<UUID>>() {
            @SuppressWarnings("NullableProblems")
            @Override
            public Set<UUID> load(@Nonnull UUID uuid) {
                try (Jedis jedis = plugin.getJedis()) {
                    return jedis.smembers("ignored:" + uuid).stream().map(UUID::fromString).collect(Collectors.toSet());
                }
            }
        });
        plugin.getJedisSubscriber().subscribe(new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                super.onMessage(channel, message);
                // The message body is read as the viewer's UUID; invalidating forces the next chat
                // line to reload that viewer's set.
                ignoreCache.invalidate(UUID.fromString(message));
            }
        }, "Ignore");
    }

    public void registerModifier(Modifier modifier) {
        this.modifiers.add(modifier);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onFirstAsyncPlayerChat(AsyncPlayerChatEvent event) {
        // Any base format other than "default" (case-insensitive) replaces the event format, so
        // later listeners and the rewrite below work from it.
        if (!BASE_FORMAT.getValue().equalsIgnoreCase("default")) {
            event.setFormat(BASE_FORMAT.getValue());
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        // With rewriting disabled, the event goes through normal Bukkit delivery unchanged.
        if (DISABLE_CHAT_REWRITE.getValue()) return;

        // Formatting with the literal strings "%1$s" and "%2$s" normalises the placeholders: "<%s>
        // %s" becomes "<%1$s> %2$s", and escapes such as %% are resolved.
        String format = String.format(event.getFormat(), "%1$s", "%2$s");
        // The standard broadcast is cancelled and each recipient gets the message built below
        // instead, so the line is logged here by hand.
        event.setCancelled(true);
        Bukkit.getLogger().log(Level.INFO, ChatColor.stripColor(String.format(event.getFormat(), event.getPlayer().getName(), event.getMessage())));

        // Assumes both placeholders are present with the name first; otherwise substring throws.
        // The offset 4 is the length of "%1$s". With "<%1$s> %2$s", preName is "<", postName is ">
        // " and postMessage is empty.
        int i = format.indexOf("%1$s");
        int j = format.indexOf("%2$s");
        String preName = format.substring(0, i);
        String postName = format.substring(i + 4, j);
        String postMessage = format.substring(j + 4, format.length());

        BaseComponent preNameComponents = new TextComponent(TextComponent.fromLegacyText(preName));
        BaseComponent postNameComponents = new TextComponent(TextComponent.fromLegacyText(postName));
        BaseComponent postMessageComponents = new TextComponent(TextComponent.fromLegacyText(postMessage));
        // The colours last active in postName are prepended, so the message text continues in the
        // colour the format set just before it.
        TextComponent message = new TextComponent(TextComponent.fromLegacyText(ChatColor.getLastColors(postName) + event.getMessage()));
        ComponentBuilder name = new ComponentBuilder(event.getPlayer().getDisplayName());

        for (Player viewer : event.getRecipients()) {
            // getUnchecked loads the viewer's ignore set on a miss; a viewer who ignores the
            // sender gets nothing.
            if (ignoreCache.getUnchecked(viewer.getUniqueId()).contains(event.getPlayer().getUniqueId())) continue;

            // Each viewer gets a copy of the name builder, so hover and click events added for one
            // viewer do not carry over to the next.
            ComponentBuilder copy = new ComponentBuilder(name);
            List<BaseComponent> hoverText = new ArrayList<>();
            ClickEvent click = null;
            StringBuilder prefix = new StringBuilder();
            boolean first = true;
            for (Modifier modifier : modifiers) {
                List<String> text = modifier.getHoverText(event.getPlayer(), viewer);
                if (text != null) {
                    for (String s : text) {
                        // Hover lines from all modifiers are joined with newlines; only the very
                        // first line has no leading newline.
                        hoverText.add(new TextComponent(TextComponent.fromLegacyText((!first ? "\n" : "") + s)));
                        first = false;
                    }
                }
                // Only the first non-null click action, in position order, is used.
                if (click == null) {
                    click = modifier.getClickAction(event.getPlayer(), viewer);
                }
                String pre = modifier.getChatPrefix(event.getPlayer(), viewer);
                if (pre != null) {
                    prefix.append(pre);
                }
            }

            BaseComponent[] hoverComponents = hoverText.toArray(new BaseComponent[0]);

            // The hover is attached even when no modifier supplied text.
            copy.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hoverComponents));

            if (click != null) {
                copy.event(click);
            }

            // Parts in order: modifier prefixes, text before the name, the name with hover and
            // click, text between name and message, the message, and any trailing text.
            viewer.spigot().sendMessage(
                new BaseComponent[]{
                    new TextComponent(TextComponent.fromLegacyText(prefix.toString())),
                    preNameComponents,
                    new TextComponent(copy.create()),
                    postNameComponents,
                    message,
                    postMessageComponents
                });
        }
    }

    /**
     * Position sets both the order of the modifiers and their uniqueness in the set. Returning
     * null from any method contributes nothing.
     */
    public static abstract class Modifier {
        private final int position;

        public Modifier(int position) {
            this.position = position;
        }

        public abstract List<String> getHoverText(Player target, Player viewer);

        public abstract ClickEvent getClickAction(Player target, Player viewer);

        public abstract String getChatPrefix(Player target, Player viewer);
    }
}
