/*
 * Checks how chat, tab names and nametags are formatted and delivered, using the shared
 * rank-format and settings tables and the Redis display names and ignore sets. Setup clears
 * leftovers, seeds a dispmod rank format, starts the displaysTest instance and joins two players
 * at the same spot. Tests that change the chat base format insert a setting row, reload with
 * /reloadall, then remove the row and reload again, so the other tests see the default format.
 * awaitRun polls because tab and nametag data appear only after a delay.
 */
package net.dorveza.DorvezaCore.displays;

import java.util.List;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class DisplaysTest {

    /**
     * These dashed offline UUIDs key the Redis entries and the titles rows that cleanUp removes.
     */
    private static final String ANN = CraftPlayer.offlineUuid("DispAnn").toString();
    private static final String BEN = CraftPlayer.offlineUuid("DispBen").toString();
    private static final String CAT = CraftPlayer.offlineUuid("DispCat").toString();

    @BeforeAll
    static void startServer() throws Exception {
        cleanUp();
        sql("INSERT INTO dorveza_rankFormats (groupname, prefix, name, suffix, tag) VALUES ('dispmod', '&2[Mod] ', '&2', NULL, '&2[Mod] ')");
        start("instance-name", "displaysTest");
        run("join DispAnn", "join DispBen", "move DispAnn 0 70 5", "move DispBen 0 70 5");
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        cleanUp();
    }

    private static void cleanUp() throws Exception {
        sql("DELETE FROM dorveza_rankFormats WHERE groupname = 'dispmod'", "DELETE FROM dorveza_coresettings WHERE Scope = 'displaysTest'",
                "DELETE FROM dorveza_titles WHERE uuid IN ('" + ANN + "', '" + BEN + "', '" + CAT + "')");
        try (Jedis jedis = redis()) {
            // Clears DispBen's ignore set and all three display names, so an ignore or name from
            // an earlier run does not carry over.
            jedis.del("ignored:" + BEN);
            jedis.hdel("displayNames", ANN, BEN, CAT);
        }
    }

    /** Runs the console line until it prints the line (up to ten seconds). */
    private static void awaitRun(String line, String expected) throws InterruptedException {
        // 40 tries 250 ms apart make up the ten seconds, and each try reruns the console line to
        // get fresh output.
        for (int i = 0; i < 40; i++) {
            if (run(line).contains(expected)) return;
            Thread.sleep(250);
        }
        fail(expected + " not printed by: " + line);
    }

    @Test
    void chatIsRewrittenWithTheNamesHoverAndClickInTheBaseFormat() throws Exception {
        // Waits until DispAnn's tab entry is in place before chatting, so the display name used
        // below is already set.
        awaitRun("tab DispBen", "[DispBen] tab DispAnn \"&7DispAnn&r\" nametag \"\" DispAnn \"\"");
        List<String> out = run("DispAnn: hello");
        // The default format puts the grey display name in angle brackets, with &f codes added
        // around each part.
        assertTrue(out.contains("[DispBen] &f&f&f&f<&f&f&7DispAnn&r&f&f> &f&fhello&f&f"), out.toString());
        // The name carries a hover text and a click that suggests a private-message command.
        assertTrue(out.contains("[DispBen] ^ \"DispAnn\": hover \"Click to private message.\" click SUGGEST_COMMAND \"/msg DispAnn \""));
        try (Jedis jedis = redis()) {
            // Redis stores the display name with section-sign colour codes instead of &.
            assertEquals("\u00a77DispAnn\u00a7r", jedis.hget("displayNames", ANN));
        }

        // The base format uses %1$s for the name and %2$s for the message, and takes effect after
        // the reload below.
        sql("INSERT INTO dorveza_coresettings (Category, Name, Scope, Value) VALUES ('chat', 'base-format', 'displaysTest', '&7[Hub] %1$s &8>> &f%2$s')");
        int mark = mark();
        run("console: /reloadall");
        await(mark, "[CONSOLE] &aReloaded the settings and messages.");
        assertTrue(run("DispAnn: based").contains("[DispBen] &f&f&f&f&7[Hub] &f&f&7DispAnn&r&f&f &8>> &f&f&fbased&f&f"));
        sql("DELETE FROM dorveza_coresettings WHERE Scope = 'displaysTest'");
        // Removes the setting and reloads, so later tests see the default format again.
        run("console: /reloadall");
    }

    @Test
    void aFormatWithPlainPlaceholdersAndTheEventsRecipientsAreKept() throws Exception {
        // another plugin's channel: a message starting with '!' goes to its sender only
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onChat(AsyncPlayerChatEvent event) {
                // For messages starting with '!', the listener leaves only the sender as a
                // recipient, and the rewritten chat must respect that set.
                if (event.getMessage().startsWith("!")) event.getRecipients().removeIf(p -> p != event.getPlayer());
            }
        }, DorvezaCorePlugin.getInstance());
        List<String> out = run("DispAnn: !to myself");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[DispAnn] ")), out.toString());
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[DispBen] ")), out.toString());

        // Plain %s placeholders are filled in order, name first and then message.
        sql("INSERT INTO dorveza_coresettings (Category, Name, Scope, Value) VALUES ('chat', 'base-format', 'displaysTest', '&7%s: &f%s')");
        int mark = mark();
        run("console: /reloadall");
        await(mark, "[CONSOLE] &aReloaded the settings and messages.");
        out = run("DispAnn: plain");
        // The row is removed and the settings reloaded before the assertion, so a failure here
        // still leaves the default format for the next test.
        sql("DELETE FROM dorveza_coresettings WHERE Scope = 'displaysTest'");
        mark = mark();
        run("console: /reloadall");
        await(mark, "[CONSOLE] &aReloaded the settings and messages.");
        assertTrue(out.contains("[DispBen] &f&f&f&f&7&f&f&7DispAnn&r&f&f: &f&f&fplain&f&f"), out.toString());
    }

    @Test
    void ignoredPlayersChatDoesNotReachTheIgnorer() throws Exception {
        assertTrue(run("DispAnn: first").stream().anyMatch(line -> line.startsWith("[DispBen] ")));
        try (Jedis jedis = redis()) {
            jedis.sadd("ignored:" + BEN, ANN);
            // the network's ignore command tells every server on the channel "Ignore" (subscribed within seconds)
            for (int i = 0; i < 60 && "0".equals(jedis.pubsubNumSub("Ignore").get("Ignore")); i++) Thread.sleep(250);
            // Announces on the Ignore channel that DispBen's ignore set changed, after polling
            // until a subscriber is listening.
            jedis.publish("Ignore", BEN);
        }
        // the subscriber hands the message on asynchronously: chat until the ignore has taken effect
        List<String> out = run("DispAnn: ignored");
        // Retries up to 20 times, 500 ms apart, while DispBen still receives the chat.
        for (int i = 0; i < 20 && out.stream().anyMatch(line -> line.startsWith("[DispBen] ")); i++) {
            Thread.sleep(500);
            out = run("DispAnn: ignored");
        }
        // The sender still sees its own message.
        assertTrue(out.contains("[DispAnn] &f&f&f&f<&f&f&7DispAnn&r&f&f> &f&fignored&f&f"), out.toString());
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[DispBen] ")), out.toString());
        try (Jedis jedis = redis()) {
            jedis.del("ignored:" + BEN);
            // Clearing the set and publishing again makes the server drop the ignore.
            jedis.publish("Ignore", BEN);
        }
    }

    @Test
    void nametagsShowTheRankPrefixToViewersWithPermission() throws Exception {
        // DispCat joins in the dispmod group, whose seeded prefix appears on the nametag only for
        // DispBen, who holds the view permission; DispAnn sees an empty nametag prefix.
        run("group DispCat dispmod", "join DispCat", "perm DispBen dorveza.core.nametag.view");
        awaitRun("tab DispBen", "[DispBen] tab DispCat \"&2[Mod] &2DispCat&r\" nametag \"&2[Mod] &2\" DispCat \"\"");
        assertTrue(run("tab DispAnn").contains("[DispAnn] tab DispCat \"&2[Mod] &2DispCat&r\" nametag \"\" DispCat \"\""));
    }
}
