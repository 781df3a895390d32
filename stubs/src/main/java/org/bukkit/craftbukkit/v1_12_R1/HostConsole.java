/* Stand-in (host console, not part of Bukkit): the console lines of the stand-in server, one handler per keyword
 * (add a line by adding a handler to the map in the constructor). Lines:
 *   join NAME | quit NAME | NAME: /command args | NAME: text | console: /command args
 *   op NAME | perm NAME node [true|false] | group NAME group
 *   click NAME SLOT [left|right|shift] | close NAME | give NAME MATERIAL[:DATA] [AMOUNT] | hold NAME SLOT | inv NAME
 *   wait SECONDS | weather storm|clear | # comment
 *   tab VIEWER | item NAME SLOT | money NAME AMOUNT
 *   use NAME | dupe NAME SLOT | pickup NAME MATERIAL[:DATA] [AMOUNT] | firework NAME | entities
 *   move NAME x y z | setblock x y z MATERIAL | break NAME x y z | spawn TYPE x y z [reason]
 *   kill NAME|ENTITY [KILLER] | interact NAME ENTITY | kick NAME [reason] | worldevent ID x y z | border [WORLD]
 *   worldedit NAME pos1|pos2 X Y Z | worldedit NAME copy | rightclick NAME X Y Z
 *   move NAME X Y Z | break NAME X Y Z | place NAME MATERIAL X Y Z | interact NAME | packet NAME SET_SLOT SLOT|WINDOW_ITEMS
 *   sidebar NAME | violation NAME TYPE SUBTYPE N | ping NAME MS | category NAME DISPLAY AMOUNT:TYPE:SECONDS...
 *   vanish NAME [on|off] | metadata [NAME KEY] | call CLASS METHOD[(ARGS)]... (join NAME [IP]: from that address)
 *   tp NAME X Y Z [WORLD] | pearl NAME X Y Z | die NAME | fall NAME DAMAGE | state NAME | portal ENTITYTYPE WORLD
 *   block X Y Z [MATERIAL] | shopprice MATERIAL[:DATA] PRICE | dig NAME X Y Z | tabcomplete NAME TEXT
 *   stand NAME X Y Z TEXT (packets via ProtocolLib) | weight GROUP N | teams NAME
 * A line runs on the calling thread and hands its server-side part to the main thread (the async events of join
 * and chat go to the async pool), so it has been processed when run() returns. Notes of the host itself (a player
 * not online, a line not understood) print as "[host] ...". */
package org.bukkit.craftbukkit.v1_12_R1;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;
import java.util.Comparator;
import net.dorveza.skycadeshop.DorvezaShopPlugin;
import net.dorveza.skycadeshop.shop.Shoppable;
import org.bukkit.ChatColor;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import com.sk89q.worldedit.bukkit.WorldEditStandIn;

import com.comphenix.protocol.events.PacketEvent;

import de.myzelyam.api.vanish.VanishAPI;

import java.util.Collections;

import me.levansj01.verus.api.check.Check;
import me.levansj01.verus.api.events.ViolationEvent;
import me.lucko.luckperms.LuckPermsStandIn;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Location;
import net.dorveza.skycadepunishments.data.Category;
import net.dorveza.skycadepunishments.enumerations.PunishmentType;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.scoreboard.CraftObjective;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.entity.ChestedHorse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.NameTagVisibility;
import org.bukkit.scoreboard.Team;

public final class HostConsole {
    /** One kind of console line; args are the words after the keyword. */
    private interface Handler {
        void handle(String[] args) throws Exception;
    }

    private final CraftServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    /** The item each player holds on the cursor between clicks. */
    private final Map<UUID, ItemStack> cursors = new ConcurrentHashMap<>();

    HostConsole(CraftServer server) {
        this.server = server;
        handlers.put("join", this::join);
        handlers.put("quit", this::quit);
        handlers.put("op", args -> PermissionStore.setOp(arg(args, 0), true));
        handlers.put("perm", args -> PermissionStore.set(arg(args, 0), arg(args, 1),
                args.length < 3 || Boolean.parseBoolean(args[2])));
        handlers.put("group", args -> PermissionStore.addGroup(arg(args, 0), arg(args, 1)));
        handlers.put("click", this::click);
        handlers.put("close", this::close);
        handlers.put("give", this::give);
        handlers.put("hold", this::hold);
        handlers.put("inv", this::inv);
        handlers.put("weather", this::weather);
        handlers.put("tp", args -> teleport(args, PlayerTeleportEvent.TeleportCause.COMMAND));
        handlers.put("pearl", args -> teleport(args, PlayerTeleportEvent.TeleportCause.ENDER_PEARL));
        handlers.put("die", this::die);
        handlers.put("fall", this::fall);
        handlers.put("state", this::state);
        handlers.put("portal", this::portal);
        handlers.put("block", this::block);
        handlers.put("shopprice", this::shopPrice);
        handlers.put("dig", this::dig);
        handlers.put("tabcomplete", this::tabComplete);
        handlers.put("stand", this::stand);
        handlers.put("weight", args -> LuckPermsStandIn.setGroupWeight(arg(args, 0), Integer.parseInt(arg(args, 1))));
        handlers.put("teams", this::teams);
        handlers.put("money", this::money);
        handlers.put("item", this::item);
        handlers.put("use", this::use);
        handlers.put("dupe", this::dupe);
        handlers.put("pickup", this::pickup);
        handlers.put("firework", this::firework);
        handlers.put("entities", args -> sync(() -> entities()));
        handlers.put("wait", args -> Thread.sleep((long) (Double.parseDouble(arg(args, 0)) * 1000)));
        handlers.put("move", this::move);
        handlers.put("tab", this::tab);
        handlers.put("setblock", this::setblock);
        handlers.put("break", this::breakBlock);
        handlers.put("spawn", this::spawn);
        handlers.put("kill", this::kill);
        handlers.put("interact", this::interact);
        handlers.put("kick", this::kick);
        handlers.put("worldevent", this::worldEvent);
        handlers.put("border", this::border);
        handlers.put("worldedit", this::worldedit);
        handlers.put("rightclick", this::rightclick);
        handlers.put("place", this::place);
        handlers.put("packet", this::packet);
        handlers.put("sidebar", this::sidebar);
        handlers.put("violation", this::violation);
        handlers.put("ping", args -> {
            Player player = online(arg(args, 0));
            if (player != null) ((CraftPlayer) player).getHandle().ping = Integer.parseInt(arg(args, 1));
        });
        handlers.put("category", this::category);
        handlers.put("vanish", this::vanish);
        handlers.put("metadata", this::metadata);
        handlers.put("call", this::call);
    }

    public void run(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) return;
        try {
            int colon = text.indexOf(':');
            int space = text.indexOf(' ');
            if (colon > 0 && (space < 0 || colon < space)) {
                String who = text.substring(0, colon);
                String said = text.substring(colon + 1).trim();
                if (who.equalsIgnoreCase("console")) consoleCommand(said);
                else say(who, said);
                return;
            }
            String[] words = text.split("\\s+");
            Handler handler = handlers.get(words[0].toLowerCase());
            if (handler == null) {
                note("unknown console line: " + text);
                return;
            }
            String[] args = new String[words.length - 1];
            System.arraycopy(words, 1, args, 0, args.length);
            handler.handle(args);
        } catch (MissingArgument e) {
            note("missing " + e.getMessage() + " in: " + text);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Console line failed: " + text, t);
        }
    }

    private static String arg(String[] args, int index) {
        if (index >= args.length) throw new MissingArgument("argument " + (index + 1));
        return args[index];
    }

    private static void note(String text) {
        HostOutput.print("[host] " + text);
    }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) note(name + " is not online");
        return player;
    }

    private void sync(Runnable job) {
        server.getCraftScheduler().callSync(job);
    }

    /** The default world's weather changes (WeatherChangeEvent; a cancelled change keeps the weather). */
    private void weather(String[] args) {
        boolean storm = arg(args, 0).equalsIgnoreCase("storm");
        sync(() -> {
            server.getWorlds().get(0).setStorm(storm);
            note("weather: " + (server.getWorlds().get(0).hasStorm() ? "storm" : "clear"));
        });
    }

    /** An economy plugin (e.g. /eco give) pays the player AMOUNT through the registered Vault Economy. */
    private void money(String[] args) {
        String name = arg(args, 0);
        double amount = Double.parseDouble(arg(args, 1));
        sync(() -> {
            Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
            EconomyResponse response = economy.depositPlayer(server.getOfflinePlayer(name), amount);
            note(name + "'s balance: " + response.balance + (response.transactionSuccess() ? "" : " (" + response.errorMessage + ")"));
        });
    }

    /** `worldedit NAME pos1|pos2 X Y Z` sets a corner of the player's selection, `worldedit NAME copy` copies it to
     * the player's clipboard (WorldEdit's //pos1, //pos2, //copy; see WorldEditStandIn). */
    private void worldedit(String[] args) {
        String name = arg(args, 0);
        String what = arg(args, 1).toLowerCase();
        int corner = what.equals("pos1") ? 0 : what.equals("pos2") ? 1 : -1;
        int[] xyz = corner < 0 ? null : new int[]{Integer.parseInt(arg(args, 2)), Integer.parseInt(arg(args, 3)), Integer.parseInt(arg(args, 4))};
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            if (corner >= 0) WorldEditStandIn.select(player, corner, new Location(player.getWorld(), xyz[0], xyz[1], xyz[2]));
            else if (what.equals("copy")) WorldEditStandIn.copy(player);
            else note("worldedit: pos1, pos2 or copy");
        });
    }

    /** The player right-clicks the block at X Y Z of their world, on its top face (PlayerInteractEvent). */
    private void rightclick(String[] args) {
        String name = arg(args, 0);
        int x = Integer.parseInt(arg(args, 1));
        int y = Integer.parseInt(arg(args, 2));
        int z = Integer.parseInt(arg(args, 3));
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            ItemStack held = player.getInventory().getItemInMainHand();
            PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, empty(held) ? null : held,
                    player.getWorld().getBlockAt(x, y, z), BlockFace.UP);
            server.getPluginManager().callEvent(event);
        });
    }

    // ---- join / quit

    /** The login (AsyncPlayerPreLoginEvent on an async thread), then on the main thread the player is online and
     * PlayerJoinEvent fires; its join message goes to everyone. */
    private void join(String[] args) throws Exception {
        String name = arg(args, 0);
        if (server.getPlayerExact(name) != null) {
            note(name + " is already online");
            return;
        }
        UUID uuid = CraftPlayer.offlineUuid(name);
        LuckPermsStandIn.loadUser(uuid, name);
        InetAddress ip = args.length > 1 ? InetAddress.getByName(args[1]) : InetAddress.getLoopbackAddress();
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, ip, uuid);
        server.getCraftScheduler().callAsync(() -> server.getPluginManager().callEvent(login));
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            note(name + " could not log in (" + login.getLoginResult() + "): " + login.getKickMessage());
            return;
        }
        sync(() -> {
            CraftPlayer player = new CraftPlayer(server, name, ip);
            server.addPlayer(player);
            PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00a7e" + name + " joined the game");
            server.getPluginManager().callEvent(event);
            if (event.getJoinMessage() != null) server.broadcastMessage(event.getJoinMessage());
        });
    }

    /** The open inventory closes, PlayerQuitEvent fires, the player leaves and the others get the quit message. */
    private void quit(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            closeInventory(player);
            PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00a7e" + name + " left the game");
            server.getPluginManager().callEvent(event);
            server.removePlayer(player);
            cursors.remove(player.getUniqueId());
            if (event.getQuitMessage() != null) server.broadcastMessage(event.getQuitMessage());
        });
    }

    // ---- chat and commands

    private void say(String name, String said) {
        if (said.startsWith("/")) {
            sync(() -> {
                Player player = online(name);
                if (player == null) return;
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, said);
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) return;
                server.dispatchCommand(player, event.getMessage().substring(1));
            });
            return;
        }
        Player player = server.getPlayerExact(name);
        if (player == null) {
            note(name + " is not online");
            return;
        }
        Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, said, recipients);
        server.getCraftScheduler().callAsync(() -> {
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
            String message = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
            for (Player recipient : event.getRecipients()) recipient.sendMessage(message);
        });
    }

    private void consoleCommand(String said) {
        String command = said.startsWith("/") ? said.substring(1) : said;
        sync(() -> server.dispatchCommand(server.getConsoleSender(), command));
    }

    // ---- moves and what a player sees of the others

    /** `tab VIEWER`: for each online player, the name in the viewer's tab list and the nametag over their head as
     * the viewer's scoreboard team shows it: `[VIEWER] tab NAME "list name" nametag "prefix" NAME "suffix"`. */
    private void tab(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player viewer = online(name);
            if (viewer == null) return;
            for (Player player : server.getOnlinePlayers()) {
                Team team = viewer.getScoreboard().getEntryTeam(player.getName());
                String tag = team == null ? player.getName()
                        : team.getNameTagVisibility() == NameTagVisibility.NEVER ? "hidden"
                        : "\"" + team.getPrefix() + "\" " + player.getName() + " \"" + team.getSuffix() + "\"";
                HostOutput.print("[" + name + "] tab " + player.getName() + " \"" + player.getPlayerListName() + "\" nametag " + tag);
            }
        });
    }

    // ---- moves, blocks, packets and the other plugins' parts (authenticator, autoban, information, vanish, memory)

    /** `place NAME MATERIAL X Y Z`: BlockPlaceEvent in the player's world. */
    private void place(String[] args) {
        String name = arg(args, 0);
        Material material = Material.matchMaterial(arg(args, 1));
        int x = Integer.parseInt(arg(args, 2)), y = Integer.parseInt(arg(args, 3)), z = Integer.parseInt(arg(args, 4));
        if (material == null) {
            note("unknown material " + args[1]);
            return;
        }
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            Block block = player.getWorld().getBlockAt(x, y, z);
            Material before = block.getType();
            block.setType(material);
            BlockPlaceEvent event = new BlockPlaceEvent(block, player);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) block.setType(before);
            note(name + " placing " + x + " " + y + " " + z + (event.isCancelled() ? ": cancelled" : ": done")
                    + ", block " + block.getType());
        });
    }

    /** `packet NAME SET_SLOT SLOT` / `packet NAME WINDOW_ITEMS`: the server sends that inventory packet (ProtocolLib's
     * sending listeners see it; it is printed if it goes out). */
    private void packet(String[] args) {
        String name = arg(args, 0);
        String type = arg(args, 1).toUpperCase();
        int slot = type.equals("SET_SLOT") ? Integer.parseInt(arg(args, 2)) : 0;
        sync(() -> {
            CraftPlayer player = (CraftPlayer) online(name);
            if (player == null) return;
            if (type.equals("WINDOW_ITEMS")) {
                player.updateInventory();
                return;
            }
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.SET_SLOT);
            packet.getIntegers().write(0, 0).write(1, slot);
            packet.getItemModifier().write(0, player.getInventory().getItem(slot < 36 ? slot : slot - 36));
            PacketEvent event = ProtocolLibrary.getStandInManager().sending(player, packet);
            if (event.isCancelled()) note("SET_SLOT to " + name + " cancelled");
            else HostOutput.print("[" + name + "] packet " + event.getPacket());
        });
    }

    /** `sidebar NAME`: prints the player's sidebar, title then lines from the highest score down. */
    private void sidebar(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            Objective objective = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
            if (objective == null) {
                HostOutput.print("[" + name + "] sidebar: none");
                return;
            }
            HostOutput.print("[" + name + "] sidebar: " + objective.getDisplayName());
            ((CraftObjective) objective).getScores().entrySet().stream()
                    .sorted((a, b) -> b.getValue() - a.getValue())
                    .forEach(e -> HostOutput.print("[" + name + "] sidebar " + e.getValue() + ": " + e.getKey()));
        });
    }

    /** `violation NAME TYPE SUBTYPE VIOLATIONS`: the Verus anticheat reports a failed check (ViolationEvent). */
    private void violation(String[] args) {
        String name = arg(args, 0);
        Check check = new Check(arg(args, 1), arg(args, 2));
        int violations = Integer.parseInt(arg(args, 3));
        sync(() -> {
            Player player = online(name);
            if (player != null) server.getPluginManager().callEvent(new ViolationEvent(player, check, violations));
        });
    }

    /** `category NAME DISPLAY-NAME AMOUNT:BAN|KICK:SECONDS...`: the punishments plugin's offence category, as its
     * configuration would define it (no groups). */
    private void category(String[] args) {
        List<Category.Policy> policies = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            String[] p = args[i].split(":");
            policies.add(new Category.Policy(Integer.parseInt(p[0]), PunishmentType.valueOf(p[1].toUpperCase()), Long.parseLong(p[2]) * 1000));
        }
        Category.register(new Category(arg(args, 0), arg(args, 1), Collections.<String>emptyList(), policies));
        note("punishment category " + args[0] + ": " + policies.size() + " policies");
    }

    /** `vanish NAME [on|off]`: the player vanishes or reappears through the vanish plugin (SuperVanish); prints the state. */
    private void vanish(String[] args) {
        String name = arg(args, 0);
        String change = args.length > 1 ? args[1] : "";
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            if (change.equalsIgnoreCase("on")) VanishAPI.hidePlayer(player);
            else if (change.equalsIgnoreCase("off")) VanishAPI.showPlayer(player);
            note(name + (VanishAPI.isInvisible(player) ? " is vanished" : " is visible"));
        });
    }

    /** `metadata NAME KEY`: another plugin sets metadata KEY on the player; `metadata`: prints the entity metadata. */
    private void metadata(String[] args) {
        if (args.length == 0) {
            note("entity metadata: " + server.getEntityMetadata().keys());
            return;
        }
        String name = arg(args, 0);
        String key = arg(args, 1);
        sync(() -> {
            Player player = online(name);
            Plugin owner = server.getPluginManager().getPlugins()[0];
            if (player != null) server.getEntityMetadata().setMetadata(player, key, () -> owner);
        });
    }

    /** `call CLASS METHOD[(ARG,...)] [METHOD...]`: another plugin calls the public static METHOD of the plugin's
     * CLASS, then each further METHOD on the result (e.g. the vote plugin's Goal.getCurrent().incr()); arguments are
     * strings, numbers, booleans or UUIDs (a player name stands for its UUID). */
    private void call(String[] args) {
        String className = arg(args, 0);
        arg(args, 1);
        sync(() -> {
            try {
                ClassLoader loader = server.getPluginManager().getPlugins()[0].getClass().getClassLoader();
                Object target = null;
                Class<?> type = Class.forName(className, true, loader);
                for (int i = 1; i < args.length; i++) {
                    String[] parts = args[i].split("[(),]");
                    Method method = null;
                    for (Method m : type.getMethods()) {
                        if (m.getName().equals(parts[0]) && m.getParameterCount() == parts.length - 1) method = m;
                    }
                    if (method == null) throw new NoSuchMethodException(type.getName() + "." + args[i]);
                    Object[] values = new Object[parts.length - 1];
                    for (int j = 0; j < values.length; j++) values[j] = argument(method.getParameterTypes()[j], parts[j + 1]);
                    target = method.invoke(target, values);
                    if (target != null) type = target.getClass();
                }
                note("call " + String.join(" ", args) + ": " + target);
            } catch (ReflectiveOperationException e) {
                note("call " + String.join(" ", args) + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
        });
    }

    private static Object argument(Class<?> type, String text) {
        if (type == UUID.class) return text.length() == 36 ? UUID.fromString(text) : CraftPlayer.offlineUuid(text);
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    // ---- inventories

    /** The player's open view, else the view of their own inventory (crafting grid on top). */
    private static InventoryView view(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view != null) return view;
        return new CraftInventoryView(player, new CraftInventory(player, InventoryType.CRAFTING, "Crafting"));
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    private static ItemStack copy(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    /** InventoryClickEvent on the raw slot of the open view; unless cancelled, the items move: left picks up,
     * puts down, merges or swaps with the cursor; right picks up half or puts one; shift moves the stack to the
     * other inventory (within the player's own inventory: between hotbar and main rows). */
    private void click(String[] args) {
        String name = arg(args, 0);
        int raw = Integer.parseInt(arg(args, 1));
        String kind = args.length > 2 ? args[2].toLowerCase() : "left";
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            InventoryView view = view(player);
            int size = view.getTopInventory().getSize() + (view.getType() == InventoryType.CRAFTING ? 41 : 36);
            if (raw < 0 || raw >= size) {
                note("slot " + raw + " is not in " + name + "'s view (0-" + (size - 1) + ")");
                return;
            }
            ClickType click = kind.equals("right") ? ClickType.RIGHT : kind.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT;
            ItemStack current = view.getItem(raw);
            ItemStack cursor = cursors.get(player.getUniqueId());
            InventoryAction action = action(click, current, cursor);
            InventoryClickEvent event = new InventoryClickEvent(view, view.getSlotType(raw), raw, click, action);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
            perform(player, view, raw, action);
        });
    }

    private static InventoryAction action(ClickType click, ItemStack current, ItemStack cursor) {
        if (click == ClickType.SHIFT_LEFT) return empty(current) ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        if (empty(current) && empty(cursor)) return InventoryAction.NOTHING;
        if (empty(cursor)) return click == ClickType.RIGHT ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        if (empty(current) || current.isSimilar(cursor)) {
            return click == ClickType.RIGHT ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_ALL;
        }
        return InventoryAction.SWAP_WITH_CURSOR;
    }

    private void perform(Player player, InventoryView view, int raw, InventoryAction action) {
        UUID id = player.getUniqueId();
        ItemStack current = view.getItem(raw);
        ItemStack cursor = cursors.get(id);
        switch (action) {
            case PICKUP_ALL:
                cursors.put(id, current.clone());
                view.setItem(raw, null);
                break;
            case PICKUP_HALF: {
                int taken = (current.getAmount() + 1) / 2;
                cursors.put(id, copy(current, taken));
                view.setItem(raw, current.getAmount() == taken ? null : copy(current, current.getAmount() - taken));
                break;
            }
            case PLACE_ALL:
            case PLACE_ONE: {
                int have = empty(current) ? 0 : current.getAmount();
                int wanted = action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount();
                int moved = Math.max(0, Math.min(wanted, cursor.getMaxStackSize() - have));
                if (moved == 0) break;
                view.setItem(raw, copy(cursor, have + moved));
                if (cursor.getAmount() == moved) cursors.remove(id);
                else cursors.put(id, copy(cursor, cursor.getAmount() - moved));
                break;
            }
            case SWAP_WITH_CURSOR:
                view.setItem(raw, cursor.clone());
                cursors.put(id, current.clone());
                break;
            case MOVE_TO_OTHER_INVENTORY:
                view.setItem(raw, moveToOther(view, raw, current.clone()));
                break;
            default:
                break;
        }
    }

    /** Moves the stack out of the raw slot; answers what stays there (null when all of it moved). */
    private static ItemStack moveToOther(InventoryView view, int raw, ItemStack item) {
        Inventory top = view.getTopInventory();
        if (view.getType() == InventoryType.CRAFTING) {
            int slot = view.convertSlot(raw);
            if (raw < top.getSize() || slot > 35) return item;
            return slot < 9 ? fill(view.getBottomInventory(), 9, 36, item) : fill(view.getBottomInventory(), 0, 9, item);
        }
        Inventory target = raw < top.getSize() ? view.getBottomInventory() : top;
        Map<Integer, ItemStack> left = target.addItem(item);
        return left.isEmpty() ? null : left.values().iterator().next();
    }

    /** Puts the stack into slots [from, to) of the inventory, onto similar stacks first; answers what is left. */
    private static ItemStack fill(Inventory inventory, int from, int to, ItemStack item) {
        int amount = item.getAmount();
        for (int pass = 0; pass < 2 && amount > 0; pass++) {
            for (int slot = from; slot < to && amount > 0; slot++) {
                ItemStack there = inventory.getItem(slot);
                if (pass == 0 ? empty(there) || !there.isSimilar(item) : !empty(there)) continue;
                int have = pass == 0 ? there.getAmount() : 0;
                int moved = Math.min(amount, item.getMaxStackSize() - have);
                if (moved <= 0) continue;
                inventory.setItem(slot, copy(item, have + moved));
                amount -= moved;
            }
        }
        return amount == 0 ? null : copy(item, amount);
    }

    /** The open inventory closes (InventoryCloseEvent); an item on the cursor goes back to the inventory. */
    private void close(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player != null) closeInventory(player);
        });
    }

    private void closeInventory(Player player) {
        player.closeInventory();
        ItemStack cursor = cursors.remove(player.getUniqueId());
        if (!empty(cursor)) player.getInventory().addItem(cursor);
    }

    /** Prints the item in a raw slot of the open view with its lore and enchantments. */
    private void item(String[] args) {
        String name = arg(args, 0);
        int raw = Integer.parseInt(arg(args, 1));
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            ItemStack item = view(player).getItem(raw);
            if (empty(item)) {
                HostOutput.print("[" + name + "] slot " + raw + " empty");
                return;
            }
            List<String> lore = item.hasItemMeta() ? item.getItemMeta().getLore() : null;
            HostOutput.print("[" + name + "] slot " + raw + " " + describe(item) + " lore " + (lore == null ? "[]" : lore)
                    + " enchantments " + item.getEnchantments().entrySet().stream()
                    .map(e -> e.getKey().getName() + "=" + e.getValue()).collect(Collectors.toList()));
        });
    }

    private void give(String[] args) {
        String name = arg(args, 0);
        String spec = arg(args, 1);
        int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        String[] parts = spec.split(":", 2);
        Material material = Material.matchMaterial(parts[0]);
        if (material == null) {
            note("unknown material " + parts[0]);
            return;
        }
        short data = parts.length > 1 ? Short.parseShort(parts[1]) : 0;
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            Map<Integer, ItemStack> left = player.getInventory().addItem(new ItemStack(material, amount, data));
            if (!left.isEmpty()) note(name + "'s inventory is full");
        });
    }

    private void hold(String[] args) {
        String name = arg(args, 0);
        int slot = Integer.parseInt(arg(args, 1));
        sync(() -> {
            Player player = online(name);
            if (player != null) player.getInventory().setHeldItemSlot(slot);
        });
    }

    /** Prints `[NAME] inventory "Title" (41): 0=STONE x1, ... held N`, then the open inventory and the cursor. */
    private void inv(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            HostOutput.print("[" + name + "] inventory " + describe(player.getInventory()) + " held "
                    + player.getInventory().getHeldItemSlot());
            InventoryView view = player.getOpenInventory();
            HostOutput.print("[" + name + "] open " + (view == null ? "none" : describe(view.getTopInventory())));
            ItemStack cursor = cursors.get(player.getUniqueId());
            if (!empty(cursor)) HostOutput.print("[" + name + "] cursor " + describe(cursor));
        });
    }

    static String describe(Inventory inventory) {
        StringBuilder line = new StringBuilder();
        line.append('"').append(inventory.getTitle()).append("\" (").append(inventory.getSize()).append("):");
        boolean any = false;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (empty(item)) continue;
            line.append(any ? ", " : " ").append(slot).append('=').append(describe(item));
            any = true;
        }
        if (!any) line.append(" empty");
        return line.toString();
    }

    static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name());
        if (item.getDurability() != 0) text.append(':').append(item.getDurability());
        text.append(" x").append(item.getAmount());
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            text.append(" \"").append(item.getItemMeta().getDisplayName()).append('"');
        }
        return text.toString();
    }

    // ---- items and entities in the world

    /** The player right-clicks the air with the held item (PlayerInteractEvent). */
    private void use(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            ItemStack held = player.getInventory().getItemInMainHand();
            PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, empty(held) ? null : held, null, null);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) note(name + " interacts: cancelled");
        });
    }

    /** A dupe glitch: a copy of the item in the player's slot (tags and all) lands in the first empty slot. */
    private void dupe(String[] args) {
        String name = arg(args, 0);
        int slot = Integer.parseInt(arg(args, 1));
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            ItemStack item = player.getInventory().getItem(slot);
            int free = player.getInventory().firstEmpty();
            if (empty(item) || free < 0) note("nothing to copy from slot " + slot + " or no room in " + name + "'s inventory");
            else player.getInventory().setItem(free, item.clone());
        });
    }

    /** An item lies at the player's feet and PlayerPickupItemEvent fires; unless cancelled, it goes to the inventory. */
    private void pickup(String[] args) {
        String name = arg(args, 0);
        String[] parts = arg(args, 1).split(":", 2);
        Material material = Material.matchMaterial(parts[0]);
        if (material == null) {
            note("unknown material " + parts[0]);
            return;
        }
        ItemStack stack = new ItemStack(material, args.length > 2 ? Integer.parseInt(args[2]) : 1,
                parts.length > 1 ? Short.parseShort(parts[1]) : 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            Item item = player.getWorld().dropItem(player.getLocation(), stack);
            PlayerPickupItemEvent event = new PlayerPickupItemEvent(player, item, 0);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                note(name + " does not pick up " + describe(stack) + ": it stays on the ground");
                return;
            }
            item.remove();
            player.getInventory().addItem(item.getItemStack());
            note(name + " picks up " + describe(stack));
        });
    }

    /** A firework explodes next to the player (EntityDamageByEntityEvent, cause ENTITY_EXPLOSION, 4 damage). */
    private void firework(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            Entity firework = player.getWorld().spawnEntity(player.getLocation(), EntityType.FIREWORK);
            EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(firework, player,
                    EntityDamageEvent.DamageCause.ENTITY_EXPLOSION, 4.0);
            server.getPluginManager().callEvent(event);
            firework.remove();
            note(name + (event.isCancelled() ? " takes no damage from the firework"
                    : " takes " + event.getDamage() + " damage from the firework"));
        });
    }

    /** Prints the entities of the default world that are not players, by type: `[host] entities: FIREWORK x3`. */
    private void entities() {
        Map<EntityType, Integer> counts = new java.util.TreeMap<>();
        for (Entity entity : server.getWorlds().get(0).getEntities()) {
            if (!(entity instanceof Player)) counts.merge(entity.getType(), 1, Integer::sum);
        }
        StringBuilder line = new StringBuilder("entities:");
        counts.forEach((type, count) -> line.append(' ').append(type).append(" x").append(count));
        note(counts.isEmpty() ? "entities: none" : line.toString());
    }

    // ---- the world: moves, blocks, entities, deaths, packets

    /** The object types of the SPAWN_ENTITY packet that draws an entity of these types on the client. */
    private static final Map<EntityType, Integer> OBJECT_TYPES = new EnumMap<>(EntityType.class);
    /** What a mob of these types leaves when it dies (the others here leave nothing). */
    private static final Map<EntityType, Material> LOOT = new EnumMap<>(EntityType.class);

    static {
        OBJECT_TYPES.put(EntityType.PRIMED_TNT, 50);
        OBJECT_TYPES.put(EntityType.FALLING_BLOCK, 70);
        OBJECT_TYPES.put(EntityType.FIREWORK, 76);
        LOOT.put(EntityType.ZOMBIE, Material.ROTTEN_FLESH);
        LOOT.put(EntityType.SKELETON, Material.ARROW);
    }

    private static double number(String[] args, int index) {
        return Double.parseDouble(arg(args, index));
    }

    private static String at(Location location) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", location.getX(), location.getY(), location.getZ());
    }

    /** The server sends the packet to the player: ProtocolLib's sending listeners see it first. */
    private static void send(Player player, PacketContainer packet) {
        PacketEvent event = ProtocolLibrary.getStandInManager().sending(player, packet);
        if (event.isCancelled()) {
            note(packet.getType() + " to " + player.getName() + " cancelled");
        } else {
            HostOutput.print("[" + player.getName() + "] packet " + event.getPacket());
        }
    }

    /** The newest live entity (not a player) of this type name in the world, else null. */
    private static Entity newest(World world, String type) {
        Entity found = null;
        for (Entity entity : world.getEntities()) {
            if (!(entity instanceof Player) && entity.getType().name().equalsIgnoreCase(type)) found = entity;
        }
        return found;
    }

    /** The player walks to x y z of their world: PlayerMoveEvent; unless cancelled the player is there (and has
     * walked that far, WALK_ONE_CM). Prints where the player is afterwards, whatever the plugins did. */
    private void move(String[] args) {
        String name = arg(args, 0);
        double x = number(args, 1), y = number(args, 2), z = number(args, 3);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            Location from = player.getLocation();
            if (((CraftPlayer) player).move(new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch()))) {
                int walked = (int) Math.round(from.distance(player.getLocation()) * 100);
                player.setStatistic(Statistic.WALK_ONE_CM, player.getStatistic(Statistic.WALK_ONE_CM) + walked);
            }
            note(name + " is at " + at(player.getLocation()));
        });
    }

    /** The block at x y z of the default world becomes MATERIAL (laying out the world: no event). */
    private void setblock(String[] args) {
        int x = (int) number(args, 0), y = (int) number(args, 1), z = (int) number(args, 2);
        Material material = Material.matchMaterial(arg(args, 3));
        if (material == null) {
            note("unknown material " + args[3]);
            return;
        }
        sync(() -> server.getWorlds().get(0).getBlockAt(x, y, z).setType(material));
    }

    /** The player breaks the block at x y z of their world: BlockBreakEvent (the stand-in's blocks drop no
     * experience by themselves); unless cancelled the block turns to AIR and its experience drops. */
    private void breakBlock(String[] args) {
        String name = arg(args, 0);
        int x = (int) number(args, 1), y = (int) number(args, 2), z = (int) number(args, 3);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            Block block = player.getWorld().getBlockAt(x, y, z);
            Material type = block.getType();
            BlockBreakEvent event = new BlockBreakEvent(block, player);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                note(name + " could not break " + type + " at " + x + " " + y + " " + z);
                return;
            }
            block.setType(Material.AIR);
            note(name + " broke " + type + " at " + x + " " + y + " " + z + ", dropping " + event.getExpToDrop() + " experience");
        });
    }

    /** An entity of TYPE spawns at x y z of the default world for the reason (NATURAL, SPAWNER, CUSTOM; default
     * NATURAL): CreatureSpawnEvent or EntitySpawnEvent. An object (primed TNT, falling block, firework) is then
     * sent to each player of the world as a SPAWN_ENTITY packet (1.12's int fields: id, velocity x y z, pitch,
     * yaw, object type, data). */
    private void spawn(String[] args) {
        EntityType type = EntityType.valueOf(arg(args, 0).toUpperCase(Locale.ROOT));
        double x = number(args, 1), y = number(args, 2), z = number(args, 3);
        CreatureSpawnEvent.SpawnReason reason = args.length > 4
                ? CreatureSpawnEvent.SpawnReason.valueOf(args[4].toUpperCase(Locale.ROOT)) : CreatureSpawnEvent.SpawnReason.NATURAL;
        sync(() -> {
            CraftWorld world = (CraftWorld) server.getWorlds().get(0);
            Entity entity = world.spawnEntity(new Location(world, x, y, z), type, reason);
            if (entity.isDead()) {
                note("the spawn of " + type + " was cancelled");
                return;
            }
            note("spawned " + type + " #" + entity.getEntityId() + " at " + at(entity.getLocation()));
            Integer object = OBJECT_TYPES.get(type);
            if (object == null) return;
            for (Player player : world.getPlayers()) {
                PacketContainer packet = new PacketContainer(PacketType.Play.Server.SPAWN_ENTITY);
                packet.getIntegers().write(0, entity.getEntityId()).write(6, object).write(7, 0);
                send(player, packet);
            }
        });
    }

    /** The online player NAME, or the newest live ENTITY of that type in the default world, dies; with KILLER (a
     * player) from the killer's blow (EntityDamageByEntityEvent), else as by /kill (EntityDamageEvent, VOID); a
     * cancelled damage event: no death, else it becomes the last damage cause. Then PlayerDeathEvent (drops: the
     * inventory, which empties; the death message is broadcast; DEATHS and the killer's PLAYER_KILLS count up) or
     * EntityDeathEvent (drops: its loot; it is removed). The drops fall; every item that fell is printed. */
    private void kill(String[] args) {
        String victimName = arg(args, 0);
        String killerName = args.length > 1 ? args[1] : null;
        sync(() -> {
            Player killer = killerName == null ? null : online(killerName);
            if (killerName != null && killer == null) return;
            Entity victim = server.getPlayerExact(victimName);
            if (victim == null) victim = newest(server.getWorlds().get(0), victimName);
            if (!(victim instanceof LivingEntity)) {
                note("no " + victimName + " to kill");
                return;
            }
            EntityDamageEvent damage = killer != null
                    ? new EntityDamageByEntityEvent(killer, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 20)
                    : new EntityDamageEvent(victim, EntityDamageEvent.DamageCause.VOID, 20);
            server.getPluginManager().callEvent(damage);
            if (damage.isCancelled()) {
                note("the damage to " + victimName + " was cancelled");
                return;
            }
            victim.setLastDamageCause(damage);
            World world = victim.getWorld();
            List<Entity> before = world.getEntities();
            List<ItemStack> drops = new ArrayList<>();
            EntityDeathEvent death;
            if (victim instanceof Player) {
                Player player = (Player) victim;
                for (ItemStack item : player.getInventory().getContents()) if (!empty(item)) drops.add(item);
                player.getInventory().clear();
                player.setStatistic(Statistic.DEATHS, player.getStatistic(Statistic.DEATHS) + 1);
                if (killer != null) killer.setStatistic(Statistic.PLAYER_KILLS, killer.getStatistic(Statistic.PLAYER_KILLS) + 1);
                death = new PlayerDeathEvent(player, drops, 0, player.getName() + (killer == null ? " died" : " was slain by " + killer.getName()));
            } else {
                if (LOOT.containsKey(victim.getType())) drops.add(new ItemStack(LOOT.get(victim.getType())));
                death = new EntityDeathEvent((LivingEntity) victim, drops, 0);
            }
            server.getPluginManager().callEvent(death);
            for (ItemStack item : death.getDrops()) world.dropItemNaturally(victim.getLocation(), item);
            if (death instanceof PlayerDeathEvent && ((PlayerDeathEvent) death).getDeathMessage() != null) {
                server.broadcastMessage(((PlayerDeathEvent) death).getDeathMessage());
            }
            if (!(victim instanceof Player)) victim.remove();
            StringBuilder fell = new StringBuilder();
            for (Entity entity : world.getEntities()) {
                if (!(entity instanceof Item) || before.contains(entity)) continue;
                ItemStack item = ((Item) entity).getItemStack();
                fell.append(fell.length() == 0 ? "" : ", ").append(describe(item));
                if (item.hasItemMeta() && item.getItemMeta().hasLore()) fell.append(" lore ").append(item.getItemMeta().getLore());
            }
            note(victimName + " died, dropping " + (fell.length() == 0 ? "nothing" : fell));
        });
    }

    /** The player right-clicks the newest live ENTITY of that type in their world: PlayerInteractEntityEvent.
     * Unless cancelled, a donkey, mule or llama without a chest takes the CHEST the player holds, and one with a
     * chest opens it. Prints whether it carries a chest afterwards. */
    private void interact(String[] args) {
        String name = arg(args, 0);
        String type = arg(args, 1);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            Entity entity = newest(player.getWorld(), type);
            if (entity == null) {
                note("no " + type + " to interact with");
                return;
            }
            PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, entity);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled() || !(entity instanceof ChestedHorse)) {
                note(name + " right-clicked " + entity.getType() + " #" + entity.getEntityId());
                return;
            }
            ChestedHorse horse = (ChestedHorse) entity;
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (horse.isCarryingChest()) {
                note(name + " opens the chest of " + entity.getType() + " #" + entity.getEntityId());
                return;
            }
            if (!empty(hand) && hand.getType() == Material.CHEST) {
                horse.setCarryingChest(true);
                player.getInventory().setItemInMainHand(hand.getAmount() > 1 ? copy(hand, hand.getAmount() - 1) : null);
            }
            note(entity.getType() + " #" + entity.getEntityId() + (horse.isCarryingChest() ? " carries a chest" : " carries no chest"));
        });
    }

    /** The server kicks the player: PlayerKickEvent; unless cancelled the player leaves (PlayerQuitEvent with the
     * kick's leave message). */
    private void kick(String[] args) {
        String name = arg(args, 0);
        String reason = args.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)) : "Kicked";
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            PlayerKickEvent kick = new PlayerKickEvent(player, reason, "\u00a7e" + name + " left the game");
            server.getPluginManager().callEvent(kick);
            if (kick.isCancelled()) {
                note("the kick of " + name + " was cancelled");
                return;
            }
            note(name + " was kicked: " + kick.getReason());
            closeInventory(player);
            PlayerQuitEvent event = new PlayerQuitEvent(player, kick.getLeaveMessage());
            server.getPluginManager().callEvent(event);
            server.removePlayer(player);
            cursors.remove(player.getUniqueId());
            if (event.getQuitMessage() != null) server.broadcastMessage(event.getQuitMessage());
        });
    }

    /** The default world plays world event ID (a sound or particle; 1038: the end portal opens) at x y z: a
     * WORLD_EVENT packet (ints: id, data; the block position) to each player of the world. */
    private void worldEvent(String[] args) {
        int id = Integer.parseInt(arg(args, 0));
        int x = (int) number(args, 1), y = (int) number(args, 2), z = (int) number(args, 3);
        sync(() -> {
            for (Player player : server.getWorlds().get(0).getPlayers()) {
                PacketContainer packet = new PacketContainer(PacketType.Play.Server.WORLD_EVENT);
                packet.getIntegers().write(0, id).write(1, 0);
                packet.getBlockPositionModifier().write(0, new BlockPosition(x, y, z));
                send(player, packet);
            }
        });
    }

    /** Prints the world border of WORLD (default: the first world). */
    private void border(String[] args) {
        World world = args.length > 0 ? server.getWorld(args[0]) : server.getWorlds().get(0);
        if (world == null) {
            note("no world " + args[0]);
            return;
        }
        Location center = world.getWorldBorder().getCenter();
        note(String.format(Locale.ROOT, "border of %s: center %.1f %.1f, size %.1f", world.getName(), center.getX(),
                center.getZ(), world.getWorldBorder().getSize()));
    }

    // ---- movement, death, damage, portals, blocks

    private static String where(Location at) {
        return at.getWorld().getName() + " " + at.getX() + "," + at.getY() + "," + at.getZ();
    }

    private static Location at(Player player, String[] args, int from) {
        return new Location(player.getWorld(), Double.parseDouble(arg(args, from)), Double.parseDouble(arg(args, from + 1)),
                Double.parseDouble(arg(args, from + 2)));
    }

    /** tp: the server's /tp (cause COMMAND), to another world if named; pearl: an ender pearl lands (cause
     * ENDER_PEARL). PlayerTeleportEvent, then PlayerChangedWorldEvent on a world change; prints where the player is. */
    private void teleport(String[] args, PlayerTeleportEvent.TeleportCause cause) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            World world = args.length > 4 ? server.getWorld(args[4]) : player.getWorld();
            if (world == null) {
                note("no world " + args[4]);
                return;
            }
            Location at = at(player, args, 1);
            Location to = new Location(world, at.getX(), at.getY(), at.getZ());
            boolean moved = player.teleport(to, cause);
            note(name + (moved ? "" : " stays") + " at " + where(player.getLocation()));
        });
    }

    /** The player dies (PlayerDeathEvent: the inventory drops, the death message goes to everyone), then respawns
     * (PlayerRespawnEvent) at the world's spawn or where a listener says. */
    private void die(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            List<ItemStack> drops = new ArrayList<>();
            for (ItemStack item : player.getInventory().getContents()) if (!empty(item)) drops.add(item);
            PlayerDeathEvent death = new PlayerDeathEvent(player, drops, 0, name + " died");
            server.getPluginManager().callEvent(death);
            player.getInventory().clear();
            for (ItemStack item : death.getDrops()) player.getWorld().dropItemNaturally(player.getLocation(), item);
            if (death.getDeathMessage() != null) server.broadcastMessage(death.getDeathMessage());
            PlayerRespawnEvent respawn = new PlayerRespawnEvent(player, player.getWorld().getSpawnLocation(), false);
            server.getPluginManager().callEvent(respawn);
            ((CraftPlayer) player).moveTo(respawn.getRespawnLocation());
            note(name + " respawned at " + where(player.getLocation()));
        });
    }

    /** The player lands after a fall (EntityDamageEvent, cause FALL). */
    private void fall(String[] args) {
        String name = arg(args, 0);
        double damage = Double.parseDouble(arg(args, 1));
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL, damage);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) note(name + " takes no fall damage");
            else {
                player.setLastDamageCause(event);
                note(name + " takes " + event.getDamage() + " fall damage");
            }
        });
    }

    /** Prints where the player is, the game mode, flight and the compass target. */
    private void state(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            note(name + " at " + where(player.getLocation()) + ", " + player.getGameMode() + ", flight "
                    + (player.getAllowFlight() ? "allowed" : "not allowed") + ", compass " + where(player.getCompassTarget()));
        });
    }

    /** An entity of the type spawns at the default world's spawn and walks into a portal to the named world
     * (EntityPortalEvent); unless cancelled it arrives at that world's spawn. */
    private void portal(String[] args) {
        EntityType type = EntityType.valueOf(arg(args, 0).toUpperCase());
        String target = arg(args, 1);
        sync(() -> {
            World world = server.getWorld(target);
            if (world == null) {
                note("no world " + target);
                return;
            }
            Entity entity = server.getWorlds().get(0).spawnEntity(server.getWorlds().get(0).getSpawnLocation(), type);
            EntityPortalEvent event = new EntityPortalEvent(entity, entity.getLocation(), world.getSpawnLocation());
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) note(type + " stays out of the portal to " + target);
            else {
                entity.teleport(event.getTo());
                note(type + " went through the portal to " + entity.getWorld().getName());
            }
        });
    }

    /** Sets the block at X Y Z of the default world, or prints it. */
    private void block(String[] args) {
        int x = Integer.parseInt(arg(args, 0)), y = Integer.parseInt(arg(args, 1)), z = Integer.parseInt(arg(args, 2));
        Material material = args.length > 3 ? Material.matchMaterial(args[3]) : null;
        if (args.length > 3 && material == null) {
            note("unknown material " + args[3]);
            return;
        }
        sync(() -> {
            Block block = server.getWorlds().get(0).getBlockAt(x, y, z);
            if (material != null) block.setType(material);
            note("block " + x + "," + y + "," + z + " is " + block.getType());
        });
    }

    /** Prints the teams of the scoreboard the player sees, sorted by name: prefix, colour, suffix, name tags, entries. */
    private void teams(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            List<Team> teams = new ArrayList<>(player.getScoreboard().getTeams());
            teams.sort(Comparator.comparing(Team::getName));
            for (Team team : teams) {
                note(name + " sees team " + team.getName() + ": prefix \"" + team.getPrefix() + "\" colour " + team.getColor().name()
                        + " suffix \"" + team.getSuffix() + "\" tags " + team.getNameTagVisibility() + " " + team.getEntries());
            }
        });
    }

    // ---- the economy and the shop, as their plugins' admin commands would set them

    /** The shop sells this item at this price a unit. */
    private void shopPrice(String[] args) {
        String[] parts = arg(args, 0).split(":", 2);
        Material material = Material.matchMaterial(parts[0]);
        if (material == null) {
            note("unknown material " + parts[0]);
            return;
        }
        double price = Double.parseDouble(arg(args, 1));
        String key = "item:" + material.name() + (parts.length > 1 ? ":" + Short.parseShort(parts[1]) : "");
        DorvezaShopPlugin.getInstance().getShop().add(key, new Shoppable(price));
        note("shop: " + key + " at " + price);
    }

    // ---- packets through ProtocolLib

    /** The player's client sends the packet (on the network thread); prints whether it reaches the server. */
    private void receive(String name, PacketContainer packet) {
        Player player = online(name);
        if (player == null) return;
        PacketEvent event = ProtocolLibrary.getStandInManager().receiving(player, packet);
        note("packet " + packet + " from " + name + (event.isCancelled() ? " cancelled" : " received"));
    }

    /** The player starts digging at X Y Z (BLOCK_DIG START_DESTROY_BLOCK). */
    private void dig(String[] args) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.BLOCK_DIG);
        packet.getPlayerDigTypes().write(0, EnumWrappers.PlayerDigType.START_DESTROY_BLOCK);
        packet.getBlockPositionModifier().write(0, new BlockPosition(Integer.parseInt(arg(args, 1)),
                Integer.parseInt(arg(args, 2)), Integer.parseInt(arg(args, 3))));
        receive(arg(args, 0), packet);
    }

    /** The player's client asks to complete TEXT (TAB_COMPLETE). */
    private void tabComplete(String[] args) {
        String[] text = new String[args.length - 1];
        System.arraycopy(args, 1, text, 0, text.length);
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.TAB_COMPLETE);
        packet.getStrings().write(0, String.join(" ", text));
        receive(arg(args, 0), packet);
    }

    /** An armour stand named TEXT (a hologram line) spawns at X Y Z of the player's world and the server sends
     * the player its metadata (ENTITY_METADATA: entity id, entry 2 the custom name). */
    private void stand(String[] args) {
        String name = arg(args, 0);
        String[] words = new String[Math.max(0, args.length - 4)];
        System.arraycopy(args, 4, words, 0, words.length);
        String text = ChatColor.translateAlternateColorCodes('&', String.join(" ", words));
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            Entity stand = player.getWorld().spawnEntity(at(player, args, 1), EntityType.ARMOR_STAND);
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
            packet.getIntegers().write(0, stand.getEntityId());
            packet.getWatchableCollectionModifier().write(0, new ArrayList<>(Collections.singletonList(
                    new WrappedWatchableObject(2, text))));
            send(player, packet);
        });
    }

    private static final class MissingArgument extends RuntimeException {
        MissingArgument(String what) {
            super(what);
        }
    }
}
