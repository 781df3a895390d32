/* Stand-in (host console, not part of Bukkit): the console lines of the stand-in server, one handler per keyword
 * (add a line by adding a handler to the map in the constructor). Lines:
 *   join NAME | quit NAME | NAME: /command args | NAME: text | console: /command args
 *   op NAME | perm NAME node [true|false] | group NAME group
 *   click NAME SLOT [left|right|shift] | close NAME | give NAME MATERIAL[:DATA] [AMOUNT] | hold NAME SLOT | inv NAME
 *   wait SECONDS | weather storm|clear | # comment
 *   move NAME X Y Z | tp NAME X Y Z [WORLD] | pearl NAME X Y Z | die NAME | fall NAME DAMAGE | state NAME
 *   portal ENTITYTYPE WORLD | block X Y Z [MATERIAL] | money NAME AMOUNT | shopprice MATERIAL[:DATA] PRICE
 *   worldevent NAME ID | dig NAME X Y Z | tabcomplete NAME TEXT | stand NAME X Y Z TEXT (packets via ProtocolLib)
 *   weight GROUP N | teams NAME
 * A line runs on the calling thread and hands its server-side part to the main thread (the async events of join
 * and chat go to the async pool), so it has been processed when run() returns. Notes of the host itself (a player
 * not online, a line not understood) print as "[host] ...". */
package org.bukkit.craftbukkit.v1_12_R1;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.lucko.luckperms.LuckPermsStandIn;

import net.dorveza.skycadeshop.DorvezaShopPlugin;
import net.dorveza.skycadeshop.shop.Shoppable;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyStandIn;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPortalEvent;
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
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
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
        handlers.put("wait", args -> Thread.sleep((long) (Double.parseDouble(arg(args, 0)) * 1000)));
        handlers.put("move", this::move);
        handlers.put("tp", args -> teleport(args, PlayerTeleportEvent.TeleportCause.COMMAND));
        handlers.put("pearl", args -> teleport(args, PlayerTeleportEvent.TeleportCause.ENDER_PEARL));
        handlers.put("die", this::die);
        handlers.put("fall", this::fall);
        handlers.put("state", this::state);
        handlers.put("portal", this::portal);
        handlers.put("block", this::block);
        handlers.put("money", this::money);
        handlers.put("shopprice", this::shopPrice);
        handlers.put("worldevent", this::worldEvent);
        handlers.put("dig", this::dig);
        handlers.put("tabcomplete", this::tabComplete);
        handlers.put("stand", this::stand);
        handlers.put("weight", args -> LuckPermsStandIn.setGroupWeight(arg(args, 0), Integer.parseInt(arg(args, 1))));
        handlers.put("teams", this::teams);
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

    // ---- join / quit

    /** The login (AsyncPlayerPreLoginEvent on an async thread), then on the main thread the player is online and
     * PlayerJoinEvent fires; its join message goes to everyone. */
    private void join(String[] args) {
        String name = arg(args, 0);
        if (server.getPlayerExact(name) != null) {
            note(name + " is already online");
            return;
        }
        UUID uuid = CraftPlayer.offlineUuid(name);
        LuckPermsStandIn.loadUser(uuid, name);
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, InetAddress.getLoopbackAddress(), uuid);
        server.getCraftScheduler().callAsync(() -> server.getPluginManager().callEvent(login));
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            note(name + " could not log in (" + login.getLoginResult() + "): " + login.getKickMessage());
            return;
        }
        sync(() -> {
            CraftPlayer player = new CraftPlayer(server, name);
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

    // ---- movement, death, damage, portals, blocks

    private static String where(Location at) {
        return at.getWorld().getName() + " " + at.getX() + "," + at.getY() + "," + at.getZ();
    }

    private static Location at(Player player, String[] args, int from) {
        return new Location(player.getWorld(), Double.parseDouble(arg(args, from)), Double.parseDouble(arg(args, from + 1)),
                Double.parseDouble(arg(args, from + 2)));
    }

    /** The player walks to X Y Z (PlayerMoveEvent); cancelled, the player stays. */
    private void move(String[] args) {
        String name = arg(args, 0);
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), at(player, args, 1));
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) note(name + " could not move");
            else ((CraftPlayer) player).moveTo(event.getTo());
        });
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

    /** Deposits (or, negative, withdraws) money through the Vault economy; prints the balance. */
    private void money(String[] args) {
        String name = arg(args, 0);
        double amount = Double.parseDouble(arg(args, 1));
        OfflinePlayer player = server.getOfflinePlayer(name);
        EconomyResponse response = amount < 0 ? EconomyStandIn.INSTANCE.withdrawPlayer(player, -amount)
                : EconomyStandIn.INSTANCE.depositPlayer(player, amount);
        note(name + "'s balance: " + response.balance + (response.transactionSuccess() ? "" : " (" + response.errorMessage + ")"));
    }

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

    /** The server sends the packet to the player; prints it as received, or that a listener stopped it. */
    private void send(Player player, PacketContainer packet) {
        PacketEvent event = ProtocolLibrary.getStandInManager().sending(player, packet);
        if (event.isCancelled()) note("packet " + packet + " to " + player.getName() + " cancelled");
        else HostOutput.print("[" + player.getName() + "] packet " + event.getPacket());
    }

    /** The player's client sends the packet (on the network thread); prints whether it reaches the server. */
    private void receive(String name, PacketContainer packet) {
        Player player = online(name);
        if (player == null) return;
        PacketEvent event = ProtocolLibrary.getStandInManager().receiving(player, packet);
        note("packet " + packet + " from " + name + (event.isCancelled() ? " cancelled" : " received"));
    }

    /** A world event (effect ID, e.g. 1038 the end portal opening) at the player's location is sent to them. */
    private void worldEvent(String[] args) {
        String name = arg(args, 0);
        int id = Integer.parseInt(arg(args, 1));
        sync(() -> {
            Player player = online(name);
            if (player == null) return;
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.WORLD_EVENT);
            packet.getIntegers().write(0, id);
            send(player, packet);
        });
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
