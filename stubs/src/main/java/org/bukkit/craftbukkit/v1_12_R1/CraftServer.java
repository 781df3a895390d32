/* Stand-in for CraftBukkit 1.12's server (no registry serves it): the host that runs DorvezaCore. It keeps the
 * plugins, the command map (field `commandMap`, which DorvezaCommand reads by reflection), the scheduler (a main
 * thread at 20 ticks a second, a pool for async tasks), the services (the Vault and LuckPerms stand-ins are
 * registered at start), the online players and the worlds (the default world "world", with "world_nether" and "world_the_end").
 *
 * Start it from a shell with main (console lines on stdin or from the file args[0]), or in-process:
 *   CraftServer server = CraftServer.start(new File("run"));   // plugins in run/plugins/<name>/
 *   server.console("join Steve");                               // one console line, processed before it returns
 *   server.stop();
 * What players and the console receive is printed through HostOutput (tests may add a listener there). */
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.lucko.luckperms.LuckPermsStandIn;
import me.lucko.luckperms.api.LuckPermsApi;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyStandIn;
import net.milkbowl.vault.permission.Permission;
import net.milkbowl.vault.permission.PermissionStandIn;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_12_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.v1_12_R1.metadata.EntityMetadataStore;
import org.bukkit.craftbukkit.v1_12_R1.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_12_R1.scoreboard.CraftScoreboardManager;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.map.MapView;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;

public final class CraftServer implements Server {
    private final File pluginsFolder;
    private final Logger logger = HostLogHandler.logger("Server");
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    /** Names of the players seen since the start, by UUID (what getOfflinePlayer(UUID) knows). */
    private final Map<UUID, String> names = new ConcurrentHashMap<>();
    private final CraftScheduler scheduler = new CraftScheduler(this::tick);
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final ConsoleCommandSender console = new CraftConsoleCommandSender();
    private final EntityMetadataStore entityMetadata = new EntityMetadataStore();
    private final CraftScoreboardManager scoreboardManager = new CraftScoreboardManager();
    private final HostConsole hostConsole = new HostConsole(this);
    private volatile boolean stopped;

    private CraftServer(File dataRoot) {
        this.pluginsFolder = new File(dataRoot, "plugins");
        worlds.add(new CraftWorld("world"));
        // as a server with the default server.properties/bukkit.yml: the Nether and the End are loaded too
        worlds.add(new CraftWorld("world_nether"));
        worlds.add(new CraftWorld("world_the_end"));
    }

    /**
     * Starts a server whose plugins keep their data in dataRoot/plugins/NAME/: registers the host's services,
     * then loads every plugin.yml on the class path (constructs the main class, onLoad) and enables the plugins.
     */
    public static CraftServer start(File dataRoot) throws IOException {
        PermissionStore.clear();
        CraftServer server = new CraftServer(dataRoot);
        Bukkit.setServer(server);
        CraftItemFactory.instance();
        server.registerHostServices();
        List<PluginDescriptionFile> descriptions = new ArrayList<>();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) classLoader = CraftServer.class.getClassLoader();
        Enumeration<URL> found = classLoader.getResources("plugin.yml");
        while (found.hasMoreElements()) {
            try (InputStream in = found.nextElement().openStream()) {
                descriptions.add(new PluginDescriptionFile(in));
            } catch (org.bukkit.plugin.InvalidDescriptionException e) {
                server.logger.log(Level.SEVERE, "Could not load a plugin.yml", e);
            }
        }
        if (descriptions.isEmpty()) server.logger.warning("No plugin.yml on the class path: no plugin to run");
        server.scheduler.callSync(() -> {
            List<Plugin> loaded = new ArrayList<>();
            for (PluginDescriptionFile description : descriptions) {
                File dataFolder = new File(server.pluginsFolder, description.getName());
                dataFolder.mkdirs();
                try {
                    server.logger.info("Loading " + description.getName() + " v" + description.getVersion());
                    JavaPlugin plugin = server.pluginManager.loadPlugin(description, dataFolder);
                    plugin.onLoad();
                    loaded.add(plugin);
                } catch (Throwable t) {
                    server.logger.log(Level.SEVERE, "Could not load " + description.getName(), t);
                }
            }
            for (Plugin plugin : loaded) {
                server.logger.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
                server.pluginManager.enablePlugin(plugin);
            }
        });
        return server;
    }

    /** The providers that Vault's and LuckPerms' plugins would register on a real server, and Essentials' /eco. */
    private void registerHostServices() {
        servicesManager.register(Economy.class, EconomyStandIn.INSTANCE, null, ServicePriority.Normal);
        servicesManager.register(Permission.class, PermissionStandIn.INSTANCE, null, ServicePriority.Normal);
        servicesManager.register(LuckPermsApi.class, LuckPermsStandIn.register(), null, ServicePriority.Normal);
        commandMap.register("essentials", new com.earth2me.essentials.EcoCommandStandIn());
    }

    /** Runs one console line (see HostConsole); returns once it has been processed. */
    public void console(String line) {
        hostConsole.run(line);
    }

    /** Disables the plugins (last enabled first), then stops the main thread and the async pool. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        scheduler.callSync(() -> {
            Plugin[] plugins = pluginManager.getPlugins();
            for (int i = plugins.length - 1; i >= 0; i--) {
                logger.info("Disabling " + plugins[i].getName());
                pluginManager.disablePlugin(plugins[i]);
            }
            players.clear();
        });
        scheduler.shutdown();
    }

    /** The host console: lines from the file args[0], else from standard input, until the end; then stops. */
    public static void main(String[] args) throws IOException {
        InputStream in = args.length > 0 ? new FileInputStream(args[0]) : System.in;
        CraftServer server = start(new File("run"));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) server.console(line);
        } finally {
            server.stop();
        }
        System.exit(0);
    }

    private void tick() {
        for (World world : worlds) ((CraftWorld) world).tick();
    }

    // ---- host bookkeeping, used by the console lines

    public CraftScheduler getCraftScheduler() {
        return scheduler;
    }

    public EntityMetadataStore getEntityMetadata() {
        return entityMetadata;
    }

    /** A player is online from here until removePlayer. */
    public void addPlayer(Player player) {
        names.put(player.getUniqueId(), player.getName());
        players.add(player);
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    /** The online player of exactly this name (any case), else null. */
    public Player getPlayerExact(String name) {
        for (Player player : players) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    // ---- Server

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public boolean isPrimaryThread() {
        return scheduler.isMainThread();
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    /** The online player of this name, else the one whose name starts with it (the closest in length). */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase();
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : players) {
            if (!player.getName().toLowerCase().startsWith(lower)) continue;
            int d = player.getName().length() - lower.length();
            if (d < delta) {
                found = player;
                delta = d;
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : players) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    /** The online player, else a player known by this name (UUID as an offline-mode server gives it). */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        for (Map.Entry<UUID, String> entry : names.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) return new CraftOfflinePlayer(this, entry.getKey(), entry.getValue());
        }
        return new CraftOfflinePlayer(this, CraftPlayer.offlineUuid(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) return online;
        return new CraftOfflinePlayer(this, id, names.get(id));
    }

    boolean hasPlayedBefore(UUID id) {
        return CraftPlayer.getFirstPlayed(this, id) != 0;
    }

    @Override
    public Entity getEntity(UUID uuid) {
        Player player = getPlayer(uuid);
        if (player != null) return player;
        for (World world : worlds) {
            for (Entity entity : world.getEntities()) if (entity.getUniqueId().equals(uuid)) return entity;
        }
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public World getWorld(String name) {
        for (World world : worlds) if (world.getName().equalsIgnoreCase(name)) return world;
        return null;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    /** Runs the command line (no slash); an unknown command tells the sender so and answers false. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) return true;
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** Every online player receives the message; the console shows it once as "[Broadcast] message". */
    @Override
    public int broadcastMessage(String message) {
        return broadcast(message, null);
    }

    /** The online players with the permission (all of them for null) receive the message, as does the console. */
    @Override
    public int broadcast(String message, String permission) {
        int count = 1;
        for (Player player : players) {
            if (permission != null && !player.hasPermission(permission)) continue;
            player.sendMessage(message);
            count++;
        }
        for (String line : message.split("\n")) HostOutput.print("[Broadcast] " + line);
        return count;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new CraftInventory(owner, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new CraftInventory(owner, type, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        return CraftItemFactory.instance();
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public MapView createMap(World world) {
        return new org.bukkit.craftbukkit.v1_12_R1.map.CraftMapView(world);
    }

    @Override
    public String toString() {
        return "CraftServer{plugins=" + pluginsFolder + "}";
    }
}
