/*
 * Bootstraps the core plugin: onEnable fills config defaults, starts the database and publishes
 * it, core settings, a spawn lookup, localization and Redis as singletons of the api package, then
 * registers the feature components and runs them through a two-step life cycle. A component moves
 * into enableableComponents when its onLoad succeeds and into enabledComponents when its onEnable
 * succeeds, and shutdown only disables those that reached the last map. Redis is reached through
 * two pools: the plugin pool behind getJedis serves plain commands such as the player-count
 * heartbeat, while JedisSubscriber owns a second pool for one blocking subscription that hands
 * messages to listeners registered per channel. onDisable stops the tasks, components, subscriber,
 * settings and database in that order.
 */
package net.dorveza.DorvezaCore;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.net.URI;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;
import net.dorveza.DorvezaCore.anticheat.AntiCheatComponent;
import net.dorveza.DorvezaCore.authenticator.AuthenticatorComponent;
import net.dorveza.DorvezaCore.autoban.AutoBanComponent;
import net.dorveza.DorvezaCore.borders.BordersComponent;
import net.dorveza.DorvezaCore.chunkentitylimiter.ChunkEntityLimiterComponent;
import net.dorveza.DorvezaCore.cosmetics.CosmeticsComponent;
import net.dorveza.DorvezaCore.creative.CreativeComponent;
import net.dorveza.DorvezaCore.customexperience.CustomExperienceComponent;
import net.dorveza.DorvezaCore.custommobdrops.CustomMobDropsComponent;
import net.dorveza.DorvezaCore.displays.DisplaysComponent;
import net.dorveza.DorvezaCore.duels.DuelsComponent;
import net.dorveza.DorvezaCore.dupe.DupeComponent;
import net.dorveza.DorvezaCore.editor.EditorListener;
import net.dorveza.DorvezaCore.faq.FaqComponent;
import net.dorveza.DorvezaCore.guis.GUIsComponent;
import net.dorveza.DorvezaCore.headdrops.HeadsComponent;
import net.dorveza.DorvezaCore.idea.IdeaComponent;
import net.dorveza.DorvezaCore.information.InformationComponent;
import net.dorveza.DorvezaCore.itemfilter.ItemFilterComponent;
import net.dorveza.DorvezaCore.killfeed.KillFeedComponent;
import net.dorveza.DorvezaCore.labymod.LabyModComponent;
import net.dorveza.DorvezaCore.leveling.LevelingComponent;
import net.dorveza.DorvezaCore.memory.MemoryComponent;
import net.dorveza.DorvezaCore.papers.PaperComponent;
import net.dorveza.DorvezaCore.perms.PermsComponent;
import net.dorveza.DorvezaCore.playerlag.PlayerLagComponent;
import net.dorveza.DorvezaCore.playtime.PlaytimeComponent;
import net.dorveza.DorvezaCore.poll.PollComponent;
import net.dorveza.DorvezaCore.redeemables.RedeemablesComponent;
import net.dorveza.DorvezaCore.referral.ReferralComponent;
import net.dorveza.DorvezaCore.reportguis.ReportsGuiComponent;
import net.dorveza.DorvezaCore.skincache.SkinCacheComponent;
import net.dorveza.DorvezaCore.stats.StatsComponent;
import net.dorveza.DorvezaCore.titles.TitlesComponent;
import net.dorveza.DorvezaCore.tps.TpsComponent;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;
import net.dorveza.DorvezaCore.utility.ScheduledEvent;
import net.dorveza.DorvezaCore.utility.TeleportUtil;
import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.DorvezaCore.vanish.VanishComponent;
import net.dorveza.api.data.Database;
import net.dorveza.api.data.Redis;
import net.dorveza.api.utility.SpawnUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

/**
 * The constructor stores itself in a static field, so getInstance returns null until the server
 * has constructed the plugin.
 */
public class DorvezaCorePlugin extends DorvezaPlugin {

    private static DorvezaCorePlugin instance;

    public DorvezaCorePlugin() {
        instance = this;
    }

    public static DorvezaCorePlugin getInstance() {
        return instance;
    }

    /**
     * Both flags are set at the very end of onEnable by checking whether the server
     * implementation's package name contains 1_8 or 1_12; they stay false before that and on any
     * other version.
     */
    public static boolean v18;
    public static boolean v112;

    /**
     * Registered with CoreSettings during onEnable under section core and key first-message, with
     * the given text as its default.
     */
    private static final ConfigEntry<String> FIRST_MESSAGE = new ConfigEntry<>(
            "core", "first-message", "This thing worked!");

    /**
     * Every registered component keyed by getName; a second component with the same name replaces
     * the first.
     */
    private Map<String, IComponent> components = new HashMap<>();

    /**
     * Components whose onLoad finished without an exception; only these are passed to
     * enableComponent in onEnable.
     */
    private Map<String, IComponent> enableableComponents = new HashMap<>();

    /**
     * Components whose onEnable finished without an exception; onDisable disables exactly these
     * and no others.
     */
    private Map<String, IComponent> enabledComponents = new HashMap<>();

    private BukkitTask localizationTask;

    private BukkitTask playerCountTask;

    /**
     * Pool used by getJedis for ordinary commands, distinct from the pool JedisSubscriber builds
     * for its subscription.
     */
    private JedisPool jedisPool;

    /**
     * Created and started in onEnable only after the Redis wrapper is published, and stopped in
     * onDisable after the components.
     */
    private static JedisSubscriber jedisSubscriber;

    @Override
    public void onLoad() {
        // Registered at load time so that configuration read later can deserialize entries stored
        // under the alias ScheduledEvent.
        ConfigurationSerialization.registerClass(ScheduledEvent.class, "ScheduledEvent");
    }

    @Override
    public void onEnable() {
        /*
         * Initialize the configuration
         */
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("database.hostname",           "localhost");
        defaults.put("database.port",               3306);
        defaults.put("database.name",               "dorveza");
        defaults.put("database.username",           "dorveza");
        defaults.put("database.password",           "changeme");
        defaults.put("database.table-name",         "dorveza_coresettings");
        defaults.put("database.keep-alive-interval",5);
        defaults.put("database.update-interval", 30);
        defaults.put("database.purchase-table", "dorveza_PurchaseHistory");
        defaults.put("instance-name",               "myInstance");
        defaults.put("always-sunny",                true);
        defaults.put("breakable-end-frames",        false);
        defaults.put("display-period",              1.5);
        defaults.put("enable-network-leveling",     false);
        // Boolean keys of this section decide which components are loaded; each key is a component
        // name in lower case, and a component without a key falls back to its own autoload().
        YamlConfiguration compoments = new YamlConfiguration();
        compoments.set("leveling", false);
        compoments.set("titles", true);
        compoments.set("chunkentitylimiter", false);
        compoments.set("utility", true);
        defaults.put("redis.hostname", "localhost");
        defaults.put("redis.port", 6379);
        defaults.put("components", compoments);
        defaults.put("season", "none");
        defaults.put("disable-welcome-messages", false);
        setConfigDefaults(defaults);
        loadDefaultConfig();

        String hostname = getConfig().getString("database.hostname");
        Integer port = getConfig().getInt("database.port");
        String databaseName = getConfig().getString("database.name");
        String username = getConfig().getString("database.username");
        String password = getConfig().getString("database.password");

        String purchaseTableName = getConfig().getString("database.purchase-table");

        Integer keepAlive = getConfig().getInt("database.keep-alive-interval");
        Integer update = getConfig().getInt("database.update-interval");
        String instanceName = getConfig().getString("instance-name");
        // Read with an explicit fallback of none, the same as the default put above.
        String season = getConfig().getString("season", "none");
        new ReloadAllCommand();
        new AddPurchaseCommand(this, purchaseTableName);
        // The database is started before CoreSettingsImpl and the components are created; a
        // SQLException aborts enabling by being rethrown unchecked.
        DatabaseImpl db = new DatabaseImpl(hostname, port, databaseName, username, password, keepAlive);
        Database.setInstance(db);
        try {
            Database.getInstance().start();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // Stops any CoreSettings left from an earlier enable before replacing it, so the old
        // instance is not left running beside the new one.
        net.dorveza.api.data.CoreSettings coreSettings = net.dorveza.api.data.CoreSettings.getInstance();
        if (coreSettings != null) coreSettings.stop();
        coreSettings = new CoreSettingsImpl(instanceName, season, update);
        net.dorveza.api.data.CoreSettings.setInstance(coreSettings);

        // Lets code that depends only on the api find spawn through SpawnUtil, which delegates to
        // TeleportUtil.
        SpawnUtil.setInstance(new SpawnUtil() {
            @Override
            public Location getSpawn() {
                return TeleportUtil.getSpawn();
            }
        });

        // Register settings
        CoreSettings.getInstance().registerSetting(FIRST_MESSAGE);

        /*
         * Initialize the plugin
         */
        getServer().getPluginManager().registerEvents(new CoreListener(this), this);
        getServer().getPluginManager().registerEvents(new EditorListener(), this);

        // The localization object is also the Runnable that the timer near the end of onEnable
        // runs.
        LocalizationImpl localization = new LocalizationImpl();
        net.dorveza.api.localization.Localization.setInstance(localization);

        /*
         * Register components
         */
        registerComponents(
                new LabyModComponent(this),
                new LevelingComponent(this),
                new TitlesComponent(this),
                new ChunkEntityLimiterComponent(this),
                new UtilityComponent(this),
                new DisplaysComponent(this),
                new PlaytimeComponent(this),
                new CustomMobDropsComponent(this),
                new GUIsComponent(this),
                new HeadsComponent(this),
                new DuelsComponent(this),
                new CosmeticsComponent(this),
                new PermsComponent(this),
                new CreativeComponent(this),
                new AuthenticatorComponent(this),
                new StatsComponent(this),
                new VanishComponent(this),
                new PollComponent(this),
                new PaperComponent(this),
                new InformationComponent(this),
                new PlayerLagComponent(this),
                new AntiCheatComponent(this),
                new BordersComponent(this),
                new KillFeedComponent(this),
                new FaqComponent(this),
                new DupeComponent(this),
                new ItemFilterComponent(this),
                new IdeaComponent(this),
                new ReportsGuiComponent(this),
                new SkinCacheComponent(this),
                new MemoryComponent(this),
                new AntiDupeComponent(this),
                new TpsComponent(this),
                new CustomExperienceComponent(this),
                new AutoBanComponent(this),
                new ReferralComponent(this),
                new RedeemablesComponent(this)
        );

        // Iteration follows HashMap order, not registration order, so no component can count on
        // another's onLoad running first. Example: with components.leveling set to false, the
        // leveling component is skipped even if its autoload() returns true.
        for (IComponent component : components.values()) {
            if (getConfig().getBoolean("components." + component.getName().toLowerCase(), component.autoload()))
                loadComponent(component);
        }

        // Settings start after every selected component has been loaded and before any is enabled.
        coreSettings.start();

        // A call to getResource waits up to 60 seconds for a free connection when the pool is
        // exhausted.
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        poolConfig.setMaxWaitMillis(60000L);
        this.jedisPool = new JedisPool(poolConfig, this.getConfig().getString("redis.hostname")
        ,this.getConfig().getInt("redis.port"));
        // the api's Redis hands out connections of the plugin's pool, as api.data.Database does for the database
        Redis.setRedis(new Redis() {
            // Nothing to start, since the pool already exists when this wrapper is published.
            @Override
            public void start() {
            }

            @Override
            public void stop() {
                jedisPool.close();
            }

            @Override
            public Jedis getJedis() {
                return DorvezaCorePlugin.this.getJedis();
            }
        });
        jedisSubscriber = new JedisSubscriber();
        jedisSubscriber.init();

        // Every 200 ticks, first after 200, writes this instance's online-player count as a string
        // into the Redis hash playerCounts, keyed by the instance name; try-with-resources returns
        // the connection to the pool.
        playerCountTask = Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
            try (Jedis jedis = getJedis()) {
                jedis.hset("playerCounts", net.dorveza.api.data.CoreSettings.getInstance().getThisInstance(), Bukkit.getOnlinePlayers().size() + "");
            }
        }, 20l * 10, 20l * 10);

        // Enabling comes after Redis and the subscriber exist, so a component's onEnable can use
        // getJedis and subscribe.
        for (IComponent component : enableableComponents.values()) {
            enableComponent(component);
        }

        // First run after 10 ticks, then every 300 ticks, which is 15 seconds at 20 ticks per
        // second.
        localizationTask = Bukkit.getScheduler().runTaskTimerAsynchronously(this, localization, 10, 300L);

        v18 = Bukkit.getServer().getClass().getPackage().getName().contains("1_8");
        v112 = Bukkit.getServer().getClass().getPackage().getName().contains("1_12");
    }

    @Override
    public void onDisable() {
        AsyncScheduler.shutdown();

        // The heartbeat is cancelled before the zero below is written, so its next run cannot
        // overwrite that zero.
        localizationTask.cancel();
        playerCountTask.cancel();

        // Publishes a player count of 0 for this instance; any failure, such as Redis being
        // unreachable, is swallowed so the rest of shutdown still runs.
        try (Jedis jedis = getJedis()) {
            jedis.hset("playerCounts", net.dorveza.api.data.CoreSettings.getInstance().getThisInstance(), "0");
        } catch (Throwable ignored) {

        }

        // Only components whose onEnable succeeded are disabled; disableComponent logs each
        // failure, so one failing component does not stop the others.
        enabledComponents.values().forEach(this::disableComponent);

        jedisSubscriber.stop();

        CoreListener.savePlayerCount();

        net.dorveza.api.data.CoreSettings coreSettings = net.dorveza.api.data.CoreSettings.getInstance();
        if (coreSettings != null) coreSettings.stop();

        // The database is stopped last, after the settings and components that use it.
        Database database = Database.getInstance();
        if (database != null) {
            try {
                database.stop();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Only records the components by name; loading and enabling happen in onEnable.
     */
    public void registerComponents(IComponent... components) {
        for (IComponent component : components) {
            this.components.put(component.getName(), component);
        }
    }

    /**
     * If onEnable throws, the error is logged and the component stays out of enabledComponents, so
     * onDisable will never call its onDisable.
     */
    public void enableComponent(IComponent component) {
        getLogger().log(Level.INFO, "Enabling '" + component.getName() + "'...");
        try {
            component.onEnable();
            getLogger().log(Level.INFO, "Enabled '" + component.getName() + "'!");
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "An error occurred while enabling the " +
                    "component '" + component.getName() + "':", e);
            return;
        }

        enabledComponents.put(component.getName(), component);
    }

    /**
     * If onLoad throws, the error is logged and the component stays out of enableableComponents,
     * so it is never enabled.
     */
    public void loadComponent(IComponent component) {
        getLogger().log(Level.INFO, "Loading '" + component.getName() + "'...");
        try {
            component.onLoad();
            getLogger().log(Level.INFO, "Loaded '" + component.getName() + "'!");
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "An error occurred while loading the " +
                    "component '" + component.getName() + "':", e);
            return;
        }

        enableableComponents.put(component.getName(), component);
    }

    /**
     * Leaves the component in enabledComponents; an exception from its onDisable is logged and not
     * rethrown.
     */
    public void disableComponent(IComponent component) {
        getLogger().log(Level.INFO, "Disabling '" + component.getName() + "'...");
        try {
            component.onDisable();
            getLogger().log(Level.INFO, "Disabled '" + component.getName() + "'!");
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "An error occurred while disabling the " +
                    "component '" + component.getName() + "':", e);
        }
    }

    /**
     * Each call borrows a connection from the pool and authenticates it when redis.password is
     * set; the caller must close it, as the try-with-resources blocks here do, to return it to the
     * pool.
     */
    public Jedis getJedis() {
        Jedis resource = jedisPool.getResource();
        String pwd = getConfig().getString("redis.password", null);
        if (pwd != null)
            resource.auth(pwd);
        return resource;
    }

    public JedisSubscriber getJedisSubscriber() {
        return jedisSubscriber;
    }

    /**
     * Keeps one blocking subscription on its own connection and relays each message to the
     * listeners registered for its channel. subscribe only records a listener; a timer sends
     * SUBSCRIBE for every recorded channel on the live connection every 100 ticks, which also
     * restores all channels after a reconnect.
     */
    public static class JedisSubscriber{
        private final JedisPool jedisPool;
        private final DorvezaCorePlugin plugin;
        /**
         * Touched by callers of subscribe, the timer thread and the message thread, hence the
         * synchronized wrapper; iteration is done inside synchronized(subscribers), as that
         * wrapper requires.
         */
        private static Multimap<String, JedisPubSub> subscribers = Multimaps.synchronizedMultimap(ArrayListMultimap.create());
        /**
         * Written by the subscription thread and read by the timer thread, hence volatile.
         */
        private volatile Jedis connection = null;
        private volatile PubSub pubSub = null;

        private BukkitRunnable schedule;

        private BukkitRunnable subscription;

        public JedisSubscriber(){
            this.plugin = getInstance();
            try {
                plugin.getLogger().info("Creating new Redis pool...");
                // The subscriber's own pool is built from the configured Redis host and port with
                // a 5000 ms timeout; any failure aborts construction unchecked.
                jedisPool = new JedisPool(URI.create("http://" + plugin
                        .getConfig().getString("redis.hostname") + ":" + plugin
                        .getConfig().getInt("redis.port")),
                        5000);
                plugin.getLogger().info("Pool created!");
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }

        public Jedis getJedis() {
            Jedis jedis = jedisPool.getResource();
            String pwd = plugin.getConfig().getString("redis.password", null);
            if(pwd != null)
                jedis.auth(pwd);
            return jedis;
        }

        public void init() {
            subscription = new BukkitRunnable() {
                public void run() {
                    //Subscribes again whenever the connection drops, until stop() unsubscribes or the plugin is disabled.
                    while (plugin.isEnabled()) {
                        try {
                            // A new connection and PubSub are made on each attempt, so after a
                            // reconnect the timer finds fresh objects and subscribes every channel
                            // again.
                            JedisSubscriber.this.connection = getJedis();
                            JedisSubscriber.this.pubSub = new PubSub();
                            //This is blocking.
                            JedisSubscriber.this.connection.subscribe(JedisSubscriber.this.pubSub, "GottaGiveItOne");
                            // subscribe returns only once the PubSub has no subscriptions left, as
                            // after stop(), so a normal return ends the task instead of
                            // reconnecting.
                            return;
                        } catch(Exception e){
                            plugin.getLogger().log(Level.WARNING, "Jedis subscriber closed!", e);
                            if (JedisSubscriber.this.connection != null)
                                JedisSubscriber.this.connection.close();
                        }
                        try {
                            // Waits 5 seconds between reconnection attempts; an interrupt ends the
                            // task.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            // Runs on an async task because the subscribe call blocks its thread for as long as
            // the subscription lasts.
            subscription.runTaskAsynchronously(DorvezaCorePlugin.getInstance());
            schedule = new BukkitRunnable() {
                @Override
                public void run() {
                    if(connection == null || !connection.isConnected() || pubSub == null || !pubSub.isSubscribed()){
                        //We don't know that there's a connection or a subscription at the moment. Waiting until one or the other exists.
                        return;
                    }
                    synchronized (subscribers) {
                        // Sends SUBSCRIBE on every run for each recorded channel, including
                        // channels already subscribed; entries() repeats a channel once per
                        // listener, so a channel with two listeners is sent twice.
                        for(Map.Entry<String, JedisPubSub> entry : subscribers.entries()){
                            try {
                                pubSub.subscribe(entry.getKey());
                            } catch (Exception e){
                                DorvezaCorePlugin.getInstance().getLogger().log(Level.WARNING, "Error while subscribing Jedis!", e);
                            }
                        }
                    }
                }
            };
            // First run after 100 ticks, then every 100 ticks, which is 5 seconds.
            schedule.runTaskTimerAsynchronously(DorvezaCorePlugin.getInstance(), 100, 100);
        }

        /**
         * Only stores the listener under each channel; the SUBSCRIBE itself is sent by the timer
         * within about 5 seconds once a connection is live. Adding the same listener twice to a
         * channel makes it receive each message twice, since the list-backed multimap keeps
         * duplicates.
         */
        public void subscribe(JedisPubSub pubSub, String ... channels) {
            for(String channel : channels)
                subscribers.put(channel, pubSub);
        }

        /**
         * Unsubscribing makes the blocking subscribe call return, which ends the subscription
         * task; any error here, such as pubSub still being null, is swallowed so the listener map
         * is still cleared and both tasks are cancelled.
         */
        public void stop(){
            try {
                pubSub.unsubscribe();
                pubSub = null;
                connection.close();
                connection = null;
            }catch (Exception e){

            }
            subscribers.clear();
            if(schedule != null)
                schedule.cancel();
            if(subscription != null)
                subscription.cancel();
        }

        /**
         * Each message is handed to every listener of its channel on its own async task, so a slow
         * or throwing listener does not hold up the subscription thread or the other listeners.
         */
        public class PubSub extends JedisPubSub{
            private long lastResponse;

            @Override
            public void onMessage(String channel, String message) {
                super.onMessage(channel, message);
                synchronized (subscribers) {
                    // Listeners are looked up by exact channel name; a message on a channel with
                    // no listeners is dropped.
                    for(JedisPubSub jedisPubSub : subscribers.get(channel)){
                        try{
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    try {
                                        jedisPubSub.onMessage(channel, message);
                                    } catch(Exception e){
                                        plugin.getLogger().log(Level.WARNING, "Error in subscriber handler.", e);
                                    }
                                }
                            }.runTaskAsynchronously(DorvezaCorePlugin.getInstance());
                        }catch(IllegalPluginAccessException ignored){
                            //Most likely the plugin has been disabled. Not a concern.
                        }catch(Exception e){
                            plugin.getLogger().log(Level.WARNING, "Error in subscriber handler.", e);
                        }
                    }
                }
            }

            @Override
            public void onPong(String pattern) {
                // Records the time of the last pong received from the server.
                lastResponse = System.currentTimeMillis();
            }
        }
    }

    /**
     * Looks up the Vault economy provider on every call and throws when no provider is registered.
     */
    public Economy getEconomy() {
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (registration == null) throw new RuntimeException("vault not loaded");
        return registration.getProvider();
    }
}
