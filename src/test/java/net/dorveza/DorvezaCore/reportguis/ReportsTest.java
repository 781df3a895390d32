/*
 * Tests the report GUIs through the Redis Reports channel in both directions. The test publishes
 * as the report service, and its own subscriber thread collects every message on the channel,
 * including the test's own. Setup makes RepTed known through the name cache and a player hash
 * without RepTed ever joining, then starts the reports component and joins RepRia. stopServer
 * stops the server before ending the subscription and removing the keys setup added.
 */
package net.dorveza.DorvezaCore.reportguis;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class ReportsTest {

    private static final String TARGET = CraftPlayer.offlineUuid("RepTed").toString();
    /**
     * The subscriber thread writes to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private static final List<String> published = new CopyOnWriteArrayList<>();
    private static final JedisPubSub listener = new JedisPubSub() {
        @Override
        public void onMessage(String channel, String message) {
            published.add(message);
        }
    };

    @BeforeAll
    static void startServer() throws Exception {
        try (Jedis jedis = redis()) {
            // the proxy's name cache knows RepTed, who plays on another server
            jedis.hset("uuidCache", "repted", TARGET);
            jedis.hset("player:" + TARGET, "name", "RepTed");
        }
        // subscribe blocks until unsubscribe, so it runs on its own thread, which ends when
        // stopServer unsubscribes.
        new Thread(() -> {
            try (Jedis jedis = redis()) {
                jedis.subscribe(listener, "Reports");
            }
        }).start();
        start("components.reportsgui", true);
        run("join RepRia");
    }

    @AfterAll
    static void stopServer() {
        stop();
        listener.unsubscribe();
        try (Jedis jedis = redis()) {
            jedis.hdel("uuidCache", "repted");
            jedis.del("player:" + TARGET);
        }
    }

    /**
     * Returns the first collected message containing part, polling for up to five seconds.
     */
    private static String awaitPublished(String part) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            for (String message : published) if (message.contains(part)) return message;
            Thread.sleep(100);
        }
        // fail throws, and because it is generic it can stand as the return value.
        return fail("not published: " + part + " in " + published);
    }

    @Test
    void reportAPlayerByReason() throws Exception {
        int mark = mark();
        run("RepRia: /report RepTed");
        // There are nine reasons, one per slot, and slot 6 is Spam.
        await(mark, "[RepRia] opened \"&b&lReport RepTed\" (9): 0=BARRIER x1 \"&e&6Bot\", 1=TNT x1 \"&e&6Bug Abuse\", "
                + "2=SIGN x1 \"&e&6Inappropriate Language\", 3=GRASS x1 \"&e&6Inappropriate Name/Skin/Plot\", "
                + "4=DIAMOND_BOOTS x1 \"&e&6Movement Hacks\", 5=DIAMOND_SWORD x1 \"&e&6PvP Hacks\", 6=SIGN x1 \"&e&6Spam\", "
                + "7=SIGN x1 \"&e&6Targeted Disrespect\", 8=DIAMOND_ORE x1 \"&e&6Xray Hacks\"");
        run("click RepRia 6");
        // The report names the target, gives the chosen reason as description and identifies the
        // reporter by UUID.
        String report = awaitPublished("guiReport");
        assertTrue(report.contains("\"name\":\"RepTed\"") && report.contains("\"description\":\"Spam\"")
                && report.contains("\"reportedBy\":\"" + CraftPlayer.offlineUuid("RepRia") + "\""), report);
    }

    @Test
    void reportsListFromTheServiceAndTheFinishGui() throws Exception {
        // Listing reports needs proxycore.report.list.
        assertTrue(run("RepRia: /reports").contains("[RepRia] &4You're not allowed to perform this."));
        run("perm RepRia proxycore.report.list");
        // the report service: one report added, then its digest (the plugin subscribes a few seconds after start)
        String list = "";
        try (Jedis jedis = redis()) {
            // Publishing repeats every half second, up to 40 times, until the list shows two
            // entries, since messages published before the plugin subscribes reach no one.
            for (int i = 0; i < 40 && !list.contains("1=SKULL"); i++) {
                jedis.publish("Reports", "{\"action\":\"add\",\"id\":8801,\"name\":\"RepTed\",\"reportedBy\":\"RepRia\",\"reason\":\"Spam\",\"server\":\"hub-1\"}");
                // The digest's report is dated a minute ago, so it sorts after 8801.
                jedis.publish("Reports", "{\"action\":\"digest\",\"payload\":[{\"id\":8802,\"name\":\"RepTed\",\"reportedBy\":\"RepRia\","
                        + "\"reason\":\"Bot\",\"server\":\"hub-2\",\"timestamp\":" + (System.currentTimeMillis() - 60000) + "}]}");
                Thread.sleep(500);
                list = run("RepRia: /reports").get(0);
            }
        }
        assertTrue(list.contains("(54): 0=SKULL_ITEM:3 x1 \"&cRepTed\", 1=SKULL_ITEM:3 x1 \"&cRepTed\""), list);
        // newest first: 8801, then 8802
        assertEquals("[RepRia] opened \"&b&lReport #8801\" (27): 11=STAINED_GLASS:5 x1 \"&a&lDealt With\", 15=STAINED_GLASS:6 x1 \"&c&lDelete\"",
                run("click RepRia 0").get(0));
        // Slot 11, Dealt With, publishes guiDealt for 8801.
        run("click RepRia 11");
        assertTrue(awaitPublished("guiDealt").contains("\"id\":8801"));
        // Slot 1 holds 8802, and its Delete button at slot 15 publishes guiRemove.
        run("RepRia: /reports", "click RepRia 1", "click RepRia 15");
        assertTrue(awaitPublished("guiRemove").contains("\"id\":8802"));

        try (Jedis jedis = redis()) {
            // A remove from the service takes 8801 out of the list, leaving one entry.
            jedis.publish("Reports", "{\"action\":\"remove\",\"id\":8801}");
        }
        Thread.sleep(500);
        list = run("RepRia: /reports").get(0);
        assertTrue(list.contains("(54): 0=SKULL_ITEM:3 x1 \"&cRepTed\"") && !list.contains("1=SKULL"), list);
    }

    @Test
    void unknownPlayersAndAdminsCannotBeReported() throws Exception {
        // /report with no name gets the usage line.
        assertTrue(run("RepRia: /report").contains("[RepRia] &7/&breport &a<player>"));
        int mark = mark();
        run("RepRia: /report RepNobody");
        await(mark, "[RepRia] &cThat player could not be found.");
        // RepAdam gets the admin permission, quits, and is then added to the caches as if online
        // elsewhere; reporting RepAdam must get the same not-found reply as an unknown name.
        run("join RepAdam", "perm RepAdam dorveza.report.admin", "quit RepAdam");
        try (Jedis jedis = redis()) {
            jedis.hset("uuidCache", "repadam", CraftPlayer.offlineUuid("RepAdam").toString());
            jedis.hset("player:" + CraftPlayer.offlineUuid("RepAdam"), "name", "RepAdam");
        }
        mark = mark();
        run("RepRia: /report RepAdam");
        await(mark, "[RepRia] &cThat player could not be found.");
        try (Jedis jedis = redis()) {
            jedis.hdel("uuidCache", "repadam");
            jedis.del("player:" + CraftPlayer.offlineUuid("RepAdam"));
        }
    }
}
