/*
 * Sets up the plugin's utility features. On load it registers its config entries with the shared
 * settings. On enable it creates command objects, binds executors, registers listeners, loads
 * kits, adds packet listeners and registers messages. The spawn location is read from spawn.yml on
 * the next server tick and held in TeleportUtil, and setSpawn writes it back to that file. Two
 * ticks after enabling, an async task installs a GUI initializer that wraps kit buttons and adds
 * per-kit availability placeholders; both decide availability from the kit's enabled flag plus one
 * of four permission nodes resolved through LuckPerms.
 */
package net.dorveza.DorvezaCore.utility;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.Contexts;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.User;
import me.lucko.luckperms.api.caching.PermissionData;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigBuilder;
import net.dorveza.DorvezaCore.ConfigEntry;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.guis.data.Button;
import net.dorveza.DorvezaCore.guis.data.ConditionalButton;
import net.dorveza.DorvezaCore.guis.data.GUI;
import net.dorveza.DorvezaCore.guis.util.Callable;
import net.dorveza.DorvezaCore.utility.command.BroadcastCommand;
import net.dorveza.DorvezaCore.utility.command.FixCommand;
import net.dorveza.DorvezaCore.utility.command.FlyCommand;
import net.dorveza.DorvezaCore.utility.command.GamemodeCommand;
import net.dorveza.DorvezaCore.utility.command.MetaCommand;
import net.dorveza.DorvezaCore.utility.command.NearCommand;
import net.dorveza.DorvezaCore.utility.command.PingCommand;
import net.dorveza.DorvezaCore.utility.command.RandomTpoCommand;
import net.dorveza.DorvezaCore.utility.command.RefillCommand;
import net.dorveza.DorvezaCore.utility.command.SerializeCommand;
import net.dorveza.DorvezaCore.utility.command.SetspawnCommand;
import net.dorveza.DorvezaCore.utility.command.SpawnCommand;
import net.dorveza.DorvezaCore.utility.command.TrackCommand;
import net.dorveza.DorvezaCore.utility.command.kit.CreateKitCommand;
import net.dorveza.DorvezaCore.utility.command.kit.DeleteKitCommand;
import net.dorveza.DorvezaCore.utility.command.kit.DisableKitCommand;
import net.dorveza.DorvezaCore.utility.command.kit.EnableKitCommand;
import net.dorveza.DorvezaCore.utility.command.kit.KitCommand;
import net.dorveza.DorvezaCore.utility.command.kit.KitTimeCommand;
import net.dorveza.DorvezaCore.utility.command.kit.KitsCommand;
import net.dorveza.DorvezaCore.utility.data.kit.CreateKitListener;
import net.dorveza.DorvezaCore.utility.data.kit.Kits;
import net.dorveza.DorvezaCore.utility.listener.InputListener;
import net.dorveza.DorvezaCore.utility.listener.MiscListener;
import net.dorveza.DorvezaCore.utility.packet.DebugWEPacketListener;
import net.dorveza.DorvezaCore.utility.packet.EnderPortalFramePacketListener;
import net.dorveza.DorvezaCore.utility.packet.HologramPacketListener;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class UtilityComponent extends Component {

    /**
     * Each entry names a section, a key and a default value; all of them are registered with
     * CoreSettings in onLoad.
     */
    public static final ConfigEntry<Integer> TELEPORT_COOLDOWN = new ConfigEntry<>("spawn", "teleport-cooldown", 15);
    public static final ConfigEntry<Integer> TELEPORT_WARMUP = new ConfigEntry<>("spawn", "teleport-warmup", 5);
    public static final ConfigEntry<Boolean> SPAWN_ON_JOIN = new ConfigEntry<>("spawn", "spawn-on-join", false);
    public static final ConfigEntry<String> SPAWN_TITLE = new ConfigEntry<>("misc", "spawn-title", "");
    public static final ConfigEntry<String> SPAWN_SUBTITLE = new ConfigEntry<>("misc", "spawn-subtitle", "");
    public static final ConfigEntry<Integer> ENDERPEARL_DISTANCE = new ConfigEntry<>("core", "enderpearl-distance", 3);
    public static final ConfigEntry<Boolean> ALLOW_ENTITIES_THROUGH_END_PORTALS = new ConfigEntry<>("core",
            "allow-entities-through-end-portals", true);
    public static final ConfigEntry<String> STARTER_KIT = new ConfigEntry<>("core", "starter-kit", "");
    public static final ConfigEntry<Boolean> PERIODIC_FLIGHT_CHECK = new ConfigEntry<>("core", "periodic-flight-check",
            false);
    /**
     * Comma-separated list that getProxyList turns into an array.
     */
    public static final ConfigEntry<String> PROXY_LIST = new ConfigEntry<>("core", "proxy-list", "proxy04,proxy05");
    /**
     * Kept as a field so onDisable can cancel its task; it is only set in onEnable, so onDisable
     * relies on onEnable having run first.
     */
    private MiscListener miscListener;

    public UtilityComponent(DorvezaCorePlugin plugin) {
        super("utility", plugin, true);
    }

    @Override
    public boolean onLoad() {
        CoreSettings.getInstance().registerSetting(
                TELEPORT_COOLDOWN,
                TELEPORT_WARMUP,
                SPAWN_ON_JOIN,
                SPAWN_TITLE,
                SPAWN_SUBTITLE,
                ENDERPEARL_DISTANCE,
                ALLOW_ENTITIES_THROUGH_END_PORTALS,
                STARTER_KIT,
                PERIODIC_FLIGHT_CHECK,
                PROXY_LIST
        );
        return true;
    }

    @Override
    public void onEnable() {
        // The superclass hook runs before any commands, listeners or tasks below are set up.
        super.onEnable();

        // These command objects are created without keeping a reference, and none of them is
        // passed to setExecutor or registerEvents here.
        new BroadcastCommand();
        new GamemodeCommand();
        new FlyCommand();
        new KitCommand();
        new KitsCommand();
        new MetaCommand();
        new NearCommand();
        new PingCommand();
        new FixCommand();
        new RefillCommand();
        new SerializeCommand();
        // RandomTpoCommand and TrackCommand are registered as event listeners rather than bound as
        // command executors.
        getPlugin().getServer().getPluginManager().registerEvents(new RandomTpoCommand(), getPlugin());
        getPlugin().getServer().getPluginManager().registerEvents(new TrackCommand(), getPlugin());

        // Bukkit's getCommand returns null for a name the plugin does not declare, so each of
        // these names must be declared or setExecutor throws here.
        getPlugin().getCommand("createkit").setExecutor(new CreateKitCommand());
        getPlugin().getCommand("enablekit").setExecutor(new EnableKitCommand());
        getPlugin().getCommand("disablekit").setExecutor(new DisableKitCommand());
        getPlugin().getCommand("deletekit").setExecutor(new DeleteKitCommand());
        getPlugin().getCommand("kittime").setExecutor(new KitTimeCommand());
        // Both spawn commands receive this component, which exposes getSpawn and setSpawn.
        getPlugin().getCommand("setspawn").setExecutor(new SetspawnCommand(this));
        getPlugin().getCommand("spawn").setExecutor(new SpawnCommand(this));

        getPlugin().getServer().getPluginManager().registerEvents(new CreateKitListener(), getPlugin());
        getPlugin().getServer().getPluginManager().registerEvents(new TeleportUtil(), getPlugin());

        miscListener = new MiscListener();

        getPlugin().getServer().getPluginManager().registerEvents(miscListener, getPlugin());
        getPlugin().getServer().getPluginManager().registerEvents(new InputListener(), getPlugin());

        // Deferred with runTask to the next main-thread tick, so TeleportUtil has no spawn until
        // this has run; get(0) also requires at least one loaded world.
        new BukkitRunnable() {

            @Override
            public void run() {
                // The first world's spawn location is passed as the default for the key spawn, and
                // the value read back under that key is cast to Location.
                Location spawn = (Location) new ConfigBuilder(getPlugin()).updateConfig(new File(getPlugin().getDataFolder(),
                        "spawn.yml"), Collections.singletonMap("spawn", Bukkit.getWorlds().get(0).getSpawnLocation()))
                        .get("spawn");
                TeleportUtil.setSpawn(spawn);
            }

        }.runTask(getPlugin());

        // Kits must be loaded before loadGUI runs two ticks later, because its replacers iterate
        // Kits.getAllKits().
        Kits.load();

        // This listener only receives outgoing WORLD_EVENT packets from its sending whitelist; its
        // receiving whitelist is empty, so onPacketReceiving is never called.
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketListener() {
            @Override
            public void onPacketSending(PacketEvent event) {
                // The first integer field of the packet is unboxed for the comparison below; every
                // other event id is sent unchanged.
                Integer id = event.getPacket().getIntegers().read(0);
                if (id == 1038) {
                    // Cancel world event 1038
                    event.setCancelled(true);
                }
            }

            @Override
            public void onPacketReceiving(PacketEvent event) {
            }

            @Override
            public ListeningWhitelist getSendingWhitelist() {
                return ListeningWhitelist.newBuilder().types(PacketType.Play.Server.WORLD_EVENT).build();
            }

            @Override
            public ListeningWhitelist getReceivingWhitelist() {
                return ListeningWhitelist.EMPTY_WHITELIST;
            }

            @Override
            public Plugin getPlugin() {
                // Qualified with UtilityComponent.this because this anonymous listener has its own
                // getPlugin method.
                return UtilityComponent.this.getPlugin();
            }
        });
        // Read straight from the plugin config with a default of false, not through a ConfigEntry;
        // the frame listener is only added when the flag is true.
        if (getPlugin().getConfig().getBoolean("breakable-end-frames", false)) {
            ProtocolLibrary.getProtocolManager().addPacketListener(
                    new EnderPortalFramePacketListener(getPlugin()));
        }
        ProtocolLibrary.getProtocolManager().addPacketListener(new HologramPacketListener());
        ProtocolLibrary.getProtocolManager().addPacketListener(new DebugWEPacketListener());

        // Messages live under the dorveza.utility prefix that tl adds. Their placeholders differ
        // ({text}, %player%, %gamemode%, %kit%, %time% and %s), and each calling command must fill
        // in the matching one.
        Localization.getInstance().registerMessages(
                "dorveza.utility",
                new Localization.Message("broadcast-format", "&4&lBroadcast &c{text}"),
                new Localization.Message("broadcast-usage", "Usage: /bc <text>"),
                new Localization.Message("gamemode.usage", "Usage: /gamemode <0|1|2|3> (or /gmc, /gms, etc.)"),
                new Localization.Message("gamemode.set", "&7Set gamemode to &b%gamemode%&7 for &b%player%&7."),
                new Localization.Message("fly.set.on", "&7Set fly mode &benabled &7for &b%player%&7."),
                new Localization.Message("fly.set.off", "&7Set fly mode &bdisabled &7for &b%player%&7."),
                new Localization.Message("kit.usage", "Usage: /kit <kitname> - View the list of kits on /kits"),
                new Localization.Message("kit.access-denied", "&cYou do not have permissions to use that kit!"),
                new Localization.Message("kit.no-such-kit", "&cNo such kit."),
                new Localization.Message("kit.received", "&7Received kit &b%s&7!"),
                new Localization.Message("createkit.usage", "Usage: /createkit <name>"),
                new Localization.Message("createkit.exists", "&cThat kit is already defined! &fUse &b/createkit <name>" +
                        " -e " +
                        "&fto edit."),
                new Localization.Message("createkit.editing", "&bEditing kit %s! Close the inventory to save."),
                new Localization.Message("createkit.saved", "&bSaved kit %kit%! &7Use &b/enablekit %kit% &7to enable " +
                        "the " +
                        "kit."),
                new Localization.Message("enablekit.usage", "Usage: /enablekit <name>"),
                new Localization.Message("disablekit.usage", "Usage: /disablekit <name>"),
                new Localization.Message("deletekit.usage", "Usage: /deletekit <name>"),
                new Localization.Message("kittime.usage", "Usage: /kittime <name> <time> (format editor.g. 30d or 4w " +
                        "etc.)"),
                new Localization.Message("kit.wait-time", "&cYou need to wait another &4%s &cbefore using this kit " +
                        "again."),
                new Localization.Message("enablekit.enabled", "&7Enabled kit &b%s&7!"),
                new Localization.Message("disablekit.disabled", "&7Disabled kit &b%s&7!"),
                new Localization.Message("deletekit.deleted", "&bKit deleted!"),
                new Localization.Message("kittime.invalid-time-format", "&4Invalid time format!"),
                new Localization.Message("kittime.set", "&bTime between usages set!"),
                new Localization.Message("kit.is-disabled", "&cKit is currently disabled."),
                new Localization.Message("kit.gui-waittime-format", "&c&l%time% &cleft!"),
                new Localization.Message("kit.gui-available", "&aAvailable!"),
                new Localization.Message("kit.gui-unavailable", "&cUnavailable!"),
                new Localization.Message("setspawn.done", "&bSpawn set!"),
                new Localization.Message("teleport.teleporting", "&bTeleportation in progress..."),
                new Localization.Message("teleport.warmup", "&7You will be teleported in &b%s &cunless you move&7!"),
                new Localization.Message("teleport.cancelled", "&cTeleportation &4cancelled &cbecause you moved!"),
                new Localization.Message("teleport.cooldown", "&cYou will be able to teleport again in &4%s&c!"),
                new Localization.Message("teleport.already-in-progress", "&cTeleportation already in progress!")
        );

        // loadGUI only stores initializer functions, so it runs off the main thread two ticks
        // after enabling.
        new BukkitRunnable() {
            @Override
            public void run() {
                loadGUI();
            }
        }.runTaskLaterAsynchronously(getPlugin(), 2);
    }

    /**
     * Every whitespace character is removed before splitting, so " proxy04, proxy05 " gives
     * ["proxy04", "proxy05"]; an empty value gives an array holding one empty string.
     */
    public static String[] getProxyList() {
        return PROXY_LIST.getValue().replaceAll("\\s", "").split(",");
    }

    private void loadGUI() {
        // Shared initializer for both kit GUIs; it returns null to satisfy the Void result type.
        Function<GUI, Void> guiVoidFunction = gui -> {
            // matches() requires the whole action value to fit, so "kit starter" yields the kit
            // name "starter", while "kit starter now" does not match and the button is left as it
            // is.
            Pattern p = Pattern.compile("kit (\\S+)");
            for (Map.Entry<Integer, Button> entry : gui.getMap().entrySet()) {
                Button button = entry.getValue();
                // Only buttons whose action is execute-player, in any letter case, can be kit
                // buttons.
                if (!button.getAction().equalsIgnoreCase("execute-player"))
                    continue;
                Matcher m = p.matcher(button.getActionValue());
                if (!m.matches())
                    continue;
                String kitName = m.group(1);
                // The button is replaced through entry.setValue, which changes a value without
                // adding or removing keys, so the loop over the same map can continue.
                entry.setValue(new KitGUIButtonWrapper(button, kitName));
            }

            // One placeholder per loaded kit, keyed "%is-available-<kit map key>%", is evaluated
            // for each viewing player.
            Map<String, Callable<Player, String>> replacers = new HashMap<>();
            for (Map.Entry<String, Kits.Kit> entry : Kits.getAllKits().entrySet()) {
                replacers.put("%is-available-" + entry.getKey() + "%", player -> {
                    Long lastUsage = entry.getValue().getLastUsage(player.getUniqueId());
                    // A kit the player has never used counts as last used at time zero, so the
                    // wait computed below comes out negative and the kit shows as available.
                    if (lastUsage == null)
                        lastUsage = 0L;
                    LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);
                    // If the LuckPerms API, the user or the applicable contexts cannot be found,
                    // the placeholder becomes an empty string.
                    if (api == null)
                        return "";
                    User user = api.getUser(player.getUniqueId());
                    if (user == null)
                        return "";
                    Contexts contexts = api.getContextManager().lookupApplicableContexts(user).orElse(null);
                    if (contexts == null)
                        return "";
                    PermissionData permissionData = user.getCachedData().getPermissionData(contexts);
                    // The kit must be enabled and the player must hold one of the two wildcard
                    // nodes, the kit's own use node or the essentials.kits node, with the kit name
                    // in lower case.
                    if (
                            entry.getValue().isEnabled() &&
                                    (
                                            permissionData.getPermissionValue("dorveza.core.kit.*").asBoolean() ||
                                                    permissionData.getPermissionValue("dorveza.core.kit.use.*").asBoolean() ||
                                                    permissionData.getPermissionValue("dorveza.core.kit.use." + entry.getValue().getName().toLowerCase()).asBoolean() ||
                                                    permissionData.getPermissionValue("essentials.kits." + entry.getValue().getName().toLowerCase()).asBoolean()
                                    )
                    ) {
                        // Milliseconds until the next allowed use, truncated to whole seconds:
                        // last use 10 000 ms ago with a 3 600 000 ms interval gives 3590.
                        Long secs = (lastUsage + entry.getValue().getTimeBetweenUsages() - System.currentTimeMillis())
                                / 1000;
                        if (secs > 0) {
                            // The value is rounded down to whole hours above one hour and to whole
                            // minutes above one minute: 7300 becomes 7200, and 3590 becomes 3540.
                            if (secs > 3600) {
                                secs = secs - (secs % 3600);
                            } else if (secs > 60) {
                                secs = secs - (secs % 60);
                            }
                            return UtilityComponent.tl("kit.gui-waittime-format").replaceAll("%time%",
                                    CoreUtil.niceFormat(secs.intValue()));
                        }
                        // The kit is enabled and permitted and its wait is over.
                        return tl("kit.gui-available");
                    }
                    // Shown when the kit is disabled or none of the permission checks passes.
                    return tl("kit.gui-unavailable");
                });
            }
            gui.setReplacers(replacers);

            return null;
        };
        // Both GUI names get the same initializer, so kit buttons and placeholders behave the same
        // in each.
        GUI.setInit("kits", guiVoidFunction);
        GUI.setInit("kitmapkits", guiVoidFunction);
    }

    /**
     * Prefixes the path with the namespace used in onEnable, so tl("kit.gui-available") looks up
     * dorveza.utility.kit.gui-available.
     */
    public static String tl(String path) {
        return Localization.getInstance().tl("dorveza.utility." + path);
    }

    @Override
    public void onDisable() {
        super.onDisable();

        miscListener.cancelTask();
    }

    /**
     * Returns TeleportUtil's static value, which stays unset until the spawn task scheduled in
     * onEnable has run.
     */
    public Location getSpawn() {
        return TeleportUtil.getSpawn();
    }

    /**
     * The in-memory spawn is updated before the file write, so if saving throws, the new spawn
     * still holds until the file is read again.
     */
    public void setSpawn(Location location) {
        TeleportUtil.setSpawn(location);

        // A fresh configuration holding only the spawn key replaces the whole contents of
        // spawn.yml.
        YamlConfiguration config = new YamlConfiguration();
        config.set("spawn", location);

        try {
            config.save(new File(getPlugin().getDataFolder(), "spawn.yml"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the wrapped button's id, action, action value, permission, message and sound so
     * clicks behave as before. It keeps the original to produce the item, which turns to bedrock
     * when the kit is not available to the viewer.
     */
    public class KitGUIButtonWrapper extends ConditionalButton {

        private final String kitName;
        private final Button button;

        KitGUIButtonWrapper(Button button, String kitName) {
            super(button.getId(), button.getAction(), button.getActionValue(), button.getActionPermission(),
                    button.getActionMessage(), button.getSound());
            this.button = button;
            this.kitName = kitName;
        }

        @Override
        public ItemStack getItem(Player target) {
            // If the API, the user or the contexts cannot be found, the original item is shown
            // unchanged, whereas the placeholders show an empty string in those cases.
            LuckPermsApi api = LuckPerms.getApiSafe().orElse(null);
            if (api == null)
                return button.getItem(target);
            Kits.Kit kit = Kits.byName(kitName);
            User user = api.getUser(target.getUniqueId());
            if (user == null)
                return button.getItem(target);
            Contexts contexts = api.getContextManager().lookupApplicableContexts(user).orElse(null);
            if (contexts == null)
                return button.getItem(target);
            PermissionData permissionData = user.getCachedData().getPermissionData(contexts);
            // Same enabled-plus-permission test as the placeholders, but the cooldown is not
            // checked, so a kit still waiting out its cooldown keeps its normal icon.
            if (
                    kit.isEnabled() &&
                            (
                                    permissionData.getPermissionValue("dorveza.core.kit.*").asBoolean() ||
                                            permissionData.getPermissionValue("dorveza.core.kit.use.*").asBoolean() ||
                                            permissionData.getPermissionValue("dorveza.core.kit.use." + kit.getName().toLowerCase()).asBoolean() ||
                                            permissionData.getPermissionValue("essentials.kits." + kit.getName().toLowerCase()).asBoolean()
                            )
            ) {
                return button.getItem(target);
            }
            // Unavailable kits are shown as bedrock
            final ItemStack clone = button.getItem(target).clone();
            // The item meta is captured before the type change and reapplied after it, so the
            // bedrock copy keeps the button's meta, such as its name and lore.
            final ItemMeta meta = clone.getItemMeta().clone();
            clone.setType(Material.BEDROCK);
            clone.setItemMeta(meta);
            return clone;
        }
    }

}
