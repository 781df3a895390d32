/* Stand-in for CraftBukkit 1.12's player (no registry serves it): a player logged in to the stand-in server.
 * Messages go to the console as `[NAME] text` (a chat component's hover and click as `[NAME] ^ "text": ...`);
 * permissions come from the PermissionStore; teleports and game mode changes fire their events as on a real server.
 * The host constructs one on `join NAME`. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.minecraft.server.v1_12_R1.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.HostOutput;
import org.bukkit.craftbukkit.v1_12_R1.PermissionStore;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.map.MapView;
import org.bukkit.permissions.Permission;
import org.bukkit.scoreboard.Scoreboard;

public class CraftPlayer extends CraftHumanEntity implements Player {
    /** When each player (by UUID) first joined, per server: what hasPlayedBefore reads. */
    private static final Map<Server, Map<UUID, Long>> FIRST_PLAYED = new WeakHashMap<>();

    private final CraftServer server;
    private final EntityPlayer handle = new EntityPlayer();
    private final InetSocketAddress address;
    private final boolean playedBefore;
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private volatile String displayName;
    private volatile String playerListName;
    private volatile boolean allowFlight;
    private volatile Location compassTarget;
    private volatile Scoreboard scoreboard;
    private volatile int teleports;

    /** A player logging in now, at the spawn of the server's first world. */
    public CraftPlayer(CraftServer server, String name) {
        this(server, name, InetAddress.getLoopbackAddress());
    }

    /** A player logging in now from this address. */
    public CraftPlayer(CraftServer server, String name, InetAddress ip) {
        super(name, offlineUuid(name), firstWorldSpawn(server));
        this.server = server;
        this.address = new InetSocketAddress(ip, 25565);
        this.displayName = name;
        this.playerListName = name;
        long now = System.currentTimeMillis();
        synchronized (FIRST_PLAYED) {
            Long first = FIRST_PLAYED.computeIfAbsent(server, s -> new HashMap<>()).putIfAbsent(getUniqueId(), now);
            this.playedBefore = first != null;
        }
    }

    /** The UUID an offline-mode server gives this name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** When the player with this UUID first joined this server, or 0 if never. */
    public static long getFirstPlayed(Server server, UUID uniqueId) {
        synchronized (FIRST_PLAYED) {
            Map<UUID, Long> players = FIRST_PLAYED.get(server);
            Long first = players == null ? null : players.get(uniqueId);
            return first == null ? 0 : first;
        }
    }

    private static Location firstWorldSpawn(CraftServer server) {
        return server.getWorlds().isEmpty() ? null : server.getWorlds().get(0).getSpawnLocation();
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    @Override
    public Server getServer() {
        return server;
    }

    // ---- chat and commands

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        for (String line : message.split("\n", -1)) HostOutput.print("[" + getName() + "] " + line);
    }

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                CraftPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
                // what hovering or clicking shows: one line per run of text with the same hover/click
                List<Object[]> runs = new ArrayList<>();
                for (BaseComponent component : components) events(component, null, null, runs);
                for (Object[] run : runs) {
                    if (run[1] == null && run[2] == null) continue;
                    HostOutput.print("[" + getName() + "] ^ \"" + ChatColor.stripColor(run[0].toString()) + "\":"
                            + (run[1] == null ? "" : " hover \"" + ChatColor.stripColor(hoverText((HoverEvent) run[1])) + "\"")
                            + (run[2] == null ? "" : " click " + ((ClickEvent) run[2]).getAction() + " \"" + ((ClickEvent) run[2]).getValue() + "\""));
                }
            }
        };
    }

    /** Collects the component's text (and its children's) in runs of equal effective hover and click events. */
    private static void events(BaseComponent component, HoverEvent hover, ClickEvent click, List<Object[]> runs) {
        HoverEvent h = component.getHoverEvent() != null ? component.getHoverEvent() : hover;
        ClickEvent c = component.getClickEvent() != null ? component.getClickEvent() : click;
        String text = component instanceof TextComponent ? ((TextComponent) component).getText() : "";
        Object[] last = runs.isEmpty() ? null : runs.get(runs.size() - 1);
        if (last != null && Objects.equals(last[1], h) && Objects.equals(last[2], c)) ((StringBuilder) last[0]).append(text);
        else runs.add(new Object[]{new StringBuilder(text), h, c});
        if (component.getExtra() != null) for (BaseComponent child : component.getExtra()) events(child, h, c, runs);
    }

    private static String hoverText(HoverEvent hover) {
        StringBuilder text = new StringBuilder();
        for (Content content : hover.getContents()) {
            Object value = content instanceof Text ? ((Text) content).getValue() : content;
            text.append(value instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) value) : String.valueOf(value));
        }
        return text.toString().replace("\n", "\\n");
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    // ---- names

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? getName() : name;
    }

    @Override
    public String getPlayerListName() {
        return playerListName;
    }

    @Override
    public void setPlayerListName(String name) {
        this.playerListName = name == null ? getName() : name;
    }

    // ---- permissions: the store's value for the node, else the node's default (operators have undeclared ones)

    @Override
    public boolean hasPermission(String name) {
        Boolean value = PermissionStore.get(getName(), name);
        return value != null ? value : Permission.DEFAULT_PERMISSION.getValue(PermissionStore.isOp(getName()));
    }

    @Override
    public boolean hasPermission(Permission permission) {
        Boolean value = PermissionStore.get(getName(), permission.getName());
        return value != null ? value : permission.getDefault().getValue(PermissionStore.isOp(getName()));
    }

    // ---- session

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    // ---- movement

    /** Fires PlayerTeleportEvent; unless cancelled, closes an open inventory and moves the player. */
    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (isDead()) return false;
        Location from = getLocation();
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, from, location.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        closeInventory();
        World fromWorld = from == null ? null : from.getWorld();
        this.location = event.getTo().clone();
        teleports++;
        if (fromWorld != null && !fromWorld.equals(this.location.getWorld())) {
            Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, fromWorld));
        }
        return true;
    }

    /** The host moves the player there (a move PlayerMoveEvent let through, a respawn): no teleport event. */
    public void moveTo(Location location) {
        this.location = location.clone();
    }

    @Override
    public void setCompassTarget(Location location) {
        this.compassTarget = location == null ? null : location.clone();
    }

    @Override
    public Location getCompassTarget() {
        Location target = compassTarget;
        if (target != null) return target.clone();
        return getWorld() == null ? null : getWorld().getSpawnLocation();
    }

    /** Fires PlayerGameModeChangeEvent; unless cancelled, sets the mode (creative and spectator may fly). */
    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) throw new IllegalArgumentException("Mode cannot be null");
        if (mode == getGameMode()) return;
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        super.setGameMode(mode);
        this.allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
    }

    /** The client moves the player: PlayerMoveEvent; unless cancelled, the player is at its (maybe changed) to. */
    public boolean move(Location to) {
        int before = teleports;
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        Bukkit.getPluginManager().callEvent(event);
        // as in CraftBukkit, the move stands unless it is cancelled or a listener teleported the player meanwhile
        if (event.isCancelled() || teleports != before) return false;
        this.location = event.getTo().clone();
        return true;
    }

    /** The sound the player hears, printed as `[NAME] sound SOUND`. */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        HostOutput.print("[" + getName() + "] sound " + sound.name());
    }

    /** The server sends the whole inventory (WINDOW_ITEMS: window 0, the non-empty slots); ProtocolLib's sending
     * listeners see it first. */
    @Override
    public void updateInventory() {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.WINDOW_ITEMS);
        packet.getIntegers().write(0, 0);
        int i = 0;
        for (ItemStack item : getInventory().getContents()) {
            if (item != null && item.getType() != Material.AIR) packet.getItemModifier().write(i++, item);
        }
        PacketEvent event = ProtocolLibrary.getStandInManager().sending(this, packet);
        if (event.isCancelled()) HostOutput.print("[host] WINDOW_ITEMS to " + getName() + " cancelled");
        else HostOutput.print("[" + getName() + "] packet " + event.getPacket());
    }

    // ---- what only a client would show: nothing to do without one

    @Override
    public void sendMap(MapView map) {
    }

    // ---- visibility, statistics, scoreboard

    @Override
    public void hidePlayer(Player player) {
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public int getStatistic(Statistic statistic) {
        synchronized (statistics) {
            Integer value = statistics.get(statistic);
            return value == null ? 0 : value;
        }
    }

    @Override
    public void setStatistic(Statistic statistic, int newValue) {
        synchronized (statistics) {
            statistics.put(statistic, newValue);
        }
    }

    /** The server's main scoreboard until the plugin gives the player another. */
    @Override
    public Scoreboard getScoreboard() {
        Scoreboard current = scoreboard;
        return current != null ? current : Bukkit.getScoreboardManager().getMainScoreboard();
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        if (scoreboard == null) throw new IllegalArgumentException("Scoreboard cannot be null");
        this.scoreboard = scoreboard;
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + getName() + "}";
    }
}
