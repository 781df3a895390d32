/*
 * Starts the server under the instance name i3-instance. Before that it seeds hub settings and
 * messages so that global rows and rows for this instance can be compared, and it deletes them
 * again after stopping. The tests drive the server through TestServer's run, mark and await, and
 * every direct call into plugin code goes through the scheduler's callSync. All tests share one
 * server, so the joined players stay online between tests, and ApiExample.onEnable runs once in
 * each test that calls it.
 */
package net.dorveza.DorvezaCore;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.DisabledOn;
import net.dorveza.api.data.Redis;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

/** Settings, messages, commands, Redis and the api example (issue 3), on an instance of its own: i3-instance. */
class CommandsTest {

    /**
     * Both cleanups run before start and after stop, so rows left behind by an earlier run do not
     * leak in. The message cleanup removes only the access-denied row for this instance and keeps
     * the global one.
     */
    private static final String CLEANUP_SETTINGS = "DELETE FROM dorveza_coresettings WHERE Category = 'hub'";
    private static final String CLEANUP_MESSAGES = "DELETE FROM dorveza_localization WHERE Identifier LIKE 'hub.%' "
            + "OR (Identifier = 'dorveza.global.access-denied' AND Scope = 'i3-instance')";

    @BeforeAll
    static void startServer() throws Exception {
        // The rows are seeded before start so the first load reads them: greeting gets a global
        // row and an i3-instance row, and access-denied gets an override for this instance only.
        sql(CLEANUP_SETTINGS, CLEANUP_MESSAGES,
                "INSERT INTO dorveza_coresettings (Category, Name, Scope, Value) VALUES "
                        + "('hub', 'greeting', 'global', 'Hello, network'), ('hub', 'greeting', 'i3-instance', 'Hello, i3')",
                "INSERT INTO dorveza_localization (Identifier, Lang, Scope, Message) VALUES "
                        + "('hub.menu-title', 'en_US', 'global', '&6The hub'), "
                        + "('dorveza.global.access-denied', 'en_US', 'i3-instance', '&4No access here')");
        // The instance name i3-instance is what selects the rows scoped to this instance above.
        start("instance-name", "i3-instance");
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        sql(CLEANUP_SETTINGS, CLEANUP_MESSAGES);
    }

    /**
     * Hands the job to the server scheduler's callSync; every direct call into plugin code in this
     * class goes through it.
     */
    private static void sync(Runnable job) {
        ((CraftServer) Bukkit.getServer()).getCraftScheduler().callSync(job);
    }

    @Test
    void apiExampleReadsSettingsAndMessagesAndOpensItsMenu() throws Exception {
        sync(ApiExample::onEnable);
        // registered after start: the row of this instance wins over the global one
        assertTrue(run("console: /hub").contains("[CONSOLE] Hello, i3"));
        // @NoConsole on MenuCommand refuses the console.
        assertTrue(run("console: /hub menu").contains("[CONSOLE] &4Only players are allowed to perform this."));
        run("join I3Ann");
        int mark = mark();
        // The reply is awaited after the mark instead of being read from run's result, because it
        // can be printed later; the reload brings in the access-denied override that the next line
        // checks.
        run("console: /reloadall");
        await(mark, "[CONSOLE] &aReloaded the settings and messages.");
        assertTrue(run("I3Ann: /hub").contains("[I3Ann] &4No access here"));
        run("perm I3Ann hub.use");
        // The listing shows the title as stored, the size of the one row (9) and the compass in
        // slot 4.
        assertTrue(run("I3Ann: /hub m").contains("[I3Ann] opened \"&6The hub\" (9): 4=COMPASS x1"));
        assertTrue(run("click I3Ann 4").contains("[I3Ann] Hello, i3"));
        // Slot 20 lies past the 9 GUI slots, so it falls in the player's own inventory and reaches
        // that handler.
        assertTrue(run("click I3Ann 20").contains("[I3Ann] That is your own inventory."));
        assertTrue(run("close I3Ann").contains("[I3Ann] See you!"));

        // With the row for this instance gone, the next reload falls back to the global greeting.
        sql("DELETE FROM dorveza_coresettings WHERE Category = 'hub' AND Scope = 'i3-instance'");
        mark = mark();
        run("console: /reloadall");
        await(mark, "[CONSOLE] &aReloaded the settings and messages.");
        assertTrue(run("I3Ann: /hub").contains("[I3Ann] Hello, network"));
    }

    @Test
    void registeredMessagesGetTheirDefaultsWritten() throws Exception {
        sync(ApiExample::onEnable);
        // the defaults are written 15 seconds after the start
        for (int i = 0; i < 250; i++) {
            try (Connection connection = db(); PreparedStatement statement = connection.prepareStatement(
                    "SELECT DefaultMessage FROM dorveza_localization WHERE Identifier = 'hub.menu-title'")) {
                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next() && "&9Hub menu".equals(resultSet.getString(1))) return;
            }
            Thread.sleep(100);
        }
        fail("the default of hub.menu-title was not written");
    }

    @Test
    void commandsHonourTheirAnnotations() throws Exception {
        int mark = mark();
        run("console: /reloadall");
        await(mark, "[CONSOLE] &aReloaded the settings and messages.");
        // /kits is for players only, so the console is refused.
        assertTrue(run("console: /kits").contains("[CONSOLE] &4Only players are allowed to perform this."));
        run("join I3Ben");
        // the refusal takes its text from the row of this instance
        assertTrue(run("I3Ben: /kits reload").contains("[I3Ben] &4No access here"));
        run("perm I3Ben dorveza.core.kit.list");
        // dorveza.core.kit.list alone still leaves reload refused; only dorveza.core.kit.reload
        // lets it through, as the next two lines show.
        assertTrue(run("I3Ben: /kits reload").contains("[I3Ben] &4No access here"));
        run("perm I3Ben dorveza.core.kit.reload");
        assertTrue(run("I3Ben: /kits reload").contains("[I3Ben] &aDone!"));
        // a sub-command is no command of its own; an alias reaches its command
        assertTrue(run("I3Ben: /reload").contains("[I3Ben] Unknown command. Type \"/help\" for help."));
        // The console broadcast reaches the player who joined above.
        assertTrue(run("console: /bc the shop opens").stream().anyMatch(line -> line.startsWith("[I3Ben]") && line.contains("the shop opens")));

        // Runtime registration on the main thread. The second command named i3echo wins over the
        // first, and the @DisabledOn on Off for this instance leaves /i3off unknown.
        sync(() -> {
            new Reply("i3echo", "first");
            new Reply("i3echo", "second");
            new Off("i3off", "should not be registered");
        });
        assertTrue(run("console: /i3echo").contains("[CONSOLE] second"));
        assertTrue(run("console: /i3off").contains("[CONSOLE] Unknown command. Type \"/help\" for help."));
    }

    @Test
    void redisReachesSubscribersAndTheApi() throws Exception {
        // The key is set through the api's Redis connection and read back through the test's own
        // connection, which shows both reach the same server.
        try (Jedis jedis = Redis.getRedis().getJedis()) {
            jedis.set("i3:api-redis", "works");
        }
        CountDownLatch received = new CountDownLatch(1);
        // The subscription goes on the plugin's shared subscriber, not on a new connection.
        DorvezaCorePlugin.getInstance().getJedisSubscriber().subscribe(new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                if (message.equals("ping from the proxy")) received.countDown();
            }
        }, "i3-channel");
        try (Jedis jedis = redis()) {
            assertEquals("works", jedis.get("i3:api-redis"));
            jedis.del("i3:api-redis");
            // the subscriber takes up new channels every 5 seconds
            for (int i = 0; i < 15 && received.getCount() > 0; i++) {
                jedis.publish("i3-channel", "ping from the proxy");
                received.await(1, TimeUnit.SECONDS);
            }
        }
        assertEquals(0, received.getCount());
    }

    /**
     * Minimal command that sends a fixed text; name is the label handed to super.
     */
    static class Reply extends DorvezaCommand {
        private final String reply;

        Reply(String name, String reply) {
            super(name);
            this.reply = reply;
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            sender.sendMessage(reply);
        }
    }

    /**
     * Disabled on i3-instance, the instance these tests run under, so /i3off answers as an unknown
     * command.
     */
    @DisabledOn("i3-instance")
    static class Off extends Reply {
        Off(String name, String reply) {
            super(name, reply);
        }
    }
}
