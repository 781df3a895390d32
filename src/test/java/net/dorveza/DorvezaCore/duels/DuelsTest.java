/*
 * Runs the duels component of one hub against a real database and Redis, with four online players
 * and one player known only to Redis. A background thread subscribes to the Duels channel and
 * appends every message, parsed into a map, to `published`. `awaitStart` counts the DUEL_START
 * messages after a recorded offset, and `respond` publishes the RESPONSE a duel server would send,
 * so the tests can drive booking, retries and resends. `request` walks DuelTa through the kit and
 * arena GUIs. The tests cover requests, rejection, expiry, limits, parties, finished-duel
 * announcements, the kit and arena editors and the duel list.
 */
package net.dorveza.DorvezaCore.duels;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.gui.DuelStatCache;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

/** Duels on one hub (instance duelstest-1); the proxy and the duel servers dtest-01/dtest-02 are played through Redis. */
class DuelsTest {
    /**
     * Used as Scope or Instance on every seeded row so `cleanDb` can delete exactly these rows.
     * DUEL_START messages are expected to carry it as `bookedBy`.
     */
    private static final String I = "duelstest-1";
    /**
     * Each of these is registered in Redis as online on instance I. DuelTd is not in this list, so
     * it never gets an onlinePlayers entry.
     */
    private static final String[] PLAYERS = {"DuelTa", "DuelTb", "DuelTc", "DuelTe"};
    /**
     * Fixed UUID for DuelTd, the player who exists in Redis but is not online.
     */
    private static final String OFFLINE = "0d0e1a2b-0000-3000-8000-00000000d7d0";
    /**
     * Copy-on-write because the subscriber thread appends while test threads take `subList` views
     * and iterate them. A plain list could throw ConcurrentModificationException there.
     */
    private static final List<Map<String, String>> published = new CopyOnWriteArrayList<>();
    /**
     * Each message is parsed with Gson into a raw Map and stored as a Map<String, String> through
     * an unchecked cast. The fields the tests read are all JSON strings.
     */
    private static final JedisPubSub duels = new JedisPubSub() {
        @Override
        @SuppressWarnings("unchecked")
        public void onMessage(String channel, String message) {
            published.add(new Gson().fromJson(message, Map.class));
        }
    };

    @BeforeAll
    static void startServer() throws Exception {
        // Runs first so rows left by an interrupted earlier run don't collide with the inserts or
        // change the results.
        cleanDb();
        // The settings row lists the duel servers this instance may book, dtest-01 before
        // dtest-02. The second word of each button's ItemActionValue appears in the lore as the
        // required rank: "sumo gold" gives "You need GOLD rank". The two localization rows
        // override the sumo request line and the party refusal line that the party test awaits.
        sql("INSERT INTO dorveza_coresettings (Category, Name, Scope, Value) VALUES ('duels', 'servers', '" + I + "', 'dtest-01,dtest-02')",
                "INSERT INTO dorveza_gui (GuiName, InventoryName, InventoryRows, Instance) VALUES ('1v1Kits', 'Kits', 1, '" + I + "'), ('1v1Arenas', 'Arenas', 1, '" + I + "')",
                "INSERT INTO dorveza_gui_button (ItemGroup, Item, ItemName, ItemAction, ItemActionValue, Instance) VALUES "
                        + "('dt_nodebuff', 'DIAMOND_SWORD', 'NoDebuff', 'chooseduelkit', 'nodebuff iron', '" + I + "'), "
                        + "('dt_sumo', 'WOOL', 'Sumo', 'chooseduelkit', 'sumo gold', '" + I + "'), "
                        + "('dt_castle', 'GRASS', 'Castle', 'chooseduelarena', 'castle diamond', '" + I + "')",
                "INSERT INTO dorveza_gui_button_position (GuiName, PositionX, PositionY, ItemGroup, Instance) VALUES "
                        + "('1v1Kits', 1, 1, 'dt_nodebuff', '" + I + "'), ('1v1Kits', 2, 1, 'dt_sumo', '" + I + "'), ('1v1Arenas', 1, 1, 'dt_castle', '" + I + "')",
                "INSERT INTO dorveza_localization (Identifier, Lang, Scope, Message) VALUES "
                        + "('dorveza.duels.1v1.new-duel-request-sumo', 'en_US', '" + I + "', '&b%sender% &fwants a &6sumo &fduel!'), "
                        + "('dorveza.duels.1v1.party.party-no-sumo', 'en_US', '" + I + "', '&cNo parties on the sumo arena!')");
        start("components.duels", true, "instance-name", I);
        // Each player gets three Redis entries: the lowercase name mapped to its UUID in
        // uuidCache, a player hash with proxy and name, and an onlinePlayers hash naming this
        // instance as its server.
        try (Jedis jedis = redis()) {
            for (String name : PLAYERS) {
                String uuid = uuid(name);
                jedis.hset("uuidCache", name.toLowerCase(), uuid);
                jedis.hset("player:" + uuid, "proxy", "proxy-1");
                jedis.hset("player:" + uuid, "name", name);
                jedis.hset("onlinePlayers:" + uuid, "server", I);
            }
            // DuelTd gets the uuidCache entry and player hash but no onlinePlayers hash. This is
            // what makes `/1v1 DuelTd` answer "Player not found".
            jedis.hset("uuidCache", "dueltd", OFFLINE);
            jedis.hset("player:" + OFFLINE, "proxy", "proxy-1");
            jedis.hset("player:" + OFFLINE, "name", "DuelTd");
        }
        // `subscribe` blocks until `unsubscribe` is called, so it needs its own thread. The
        // try-with-resources closes that connection once `stopServer` unsubscribes.
        new Thread(() -> {
            try (Jedis jedis = redis()) {
                jedis.subscribe(duels, "Duels");
            }
        }).start();
        for (String name : PLAYERS) run("join " + name);
        // DuelTa may invite with the nodebuff kit on the castle arena but not with sumo. DuelTb
        // has no invite permission. DuelTc may invite but is later pushed over the weekly limit.
        // DuelTe is op for the admin commands.
        run("perm DuelTa dorveza.duels.invite", "perm DuelTa dorveza.duels.kit.nodebuff", "perm DuelTa dorveza.duels.arena.castle",
                "perm DuelTc dorveza.duels.invite", "op DuelTe");
        Thread.sleep(6000); // the plugin's subscriber joins its channels within 5 seconds
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Unsubscribing first lets the listener thread leave `subscribe` and close its connection
        // before the server stops.
        duels.unsubscribe();
        stop();
        cleanDb();
        try (Jedis jedis = redis()) {
            for (String name : PLAYERS) {
                jedis.hdel("uuidCache", name.toLowerCase());
                jedis.del("player:" + uuid(name), "onlinePlayers:" + uuid(name));
            }
            jedis.hdel("uuidCache", "dueltd");
            // Besides the player keys, this removes the duel server hashes and party keys that
            // individual tests create.
            jedis.del("player:" + OFFLINE, "duelServers:dtest-01", "duelServers:dtest-02", "parties:duelta", "partyMembers:DuelTa",
                    "parties:dueltb", "partyMembers:DuelTb");
        }
    }

    /**
     * History rows are matched by the DuelT sender-name prefix, and kit and arena rows by the
     * names the editor tests use. Every other table is matched by instance I.
     */
    private static void cleanDb() throws Exception {
        sql("DELETE FROM dorveza_coresettings WHERE Scope = '" + I + "'", "DELETE FROM dorveza_gui WHERE Instance = '" + I + "'",
                "DELETE FROM dorveza_gui_button WHERE Instance = '" + I + "'", "DELETE FROM dorveza_gui_button_position WHERE Instance = '" + I + "'",
                "DELETE FROM dorveza_duels_history WHERE SenderName LIKE 'DuelT%'", "DELETE FROM dorveza_duels_kits WHERE KitName = 'dtkit'",
                "DELETE FROM dorveza_duels_arenas WHERE Arena = 'dtarena'", "DELETE FROM dorveza_localization WHERE Scope = '" + I + "'");
    }


    /** DuelTa asks DuelTb for nodebuff on castle through the two GUIs; waits for DuelTb's request line. */
    private static void request() throws Exception {
        // The mark is taken before the command so the awaits below are tied to output from this
        // request.
        int mark = mark();
        run("DuelTa: /duel DuelTb");
        // The Kits GUI has one row of 9 slots. Button positions are one-based: (1,1) lands in slot
        // 0 and (2,1) in slot 1.
        await(mark, "[DuelTa] opened \"Kits\" (9): 0=DIAMOND_SWORD x1 \"NoDebuff\", 1=WOOL x1 \"Sumo\"");
        run("click DuelTa 0");
        await(mark, "[DuelTa] opened \"Arenas\" (9): 0=GRASS x1 \"Castle\"");
        run("click DuelTa 0");
        // Waiting for DuelTb's clickable line means the request is pending before a caller
        // accepts, rejects or lets it expire.
        await(mark, "[DuelTb] &bClick here to &a&lACCEPT&b or &c&lREJECT&b&l!");
    }

    /** The n-th DUEL_START (from 0) published on Duels after the first `from` messages. */
    private static Map<String, String> awaitStart(int from, int n) throws InterruptedException {
        // Polls up to 150 times, 100 ms apart (about 15 seconds), rescanning every message from
        // index `from` each time.
        for (int i = 0; i < 150; i++) {
            List<Map<String, String>> starts = new ArrayList<>();
            for (Map<String, String> message : published.subList(from, published.size()))
                if ("DUEL_START".equals(message.get("type"))) starts.add(message);
            // `n` is zero-based, so with n = 2 the method needs at least three DUEL_START messages
            // since `from`.
            if (starts.size() > n) return starts.get(n);
            Thread.sleep(100);
        }
        // `fail` always throws. Its generic return type only lets the call stand as the return
        // value.
        return fail("no DUEL_START #" + n + " in " + published.subList(from, published.size()));
    }

    private static void respond(Map<String, String> request, String type) {
        try (Jedis jedis = redis()) {
            // The requestId is copied from the DUEL_START being answered, which is how the plugin
            // matches the response to its booking.
            jedis.publish("Duels", "{\"type\":\"RESPONSE\",\"requestId\":\"" + request.get("requestId") + "\",\"responseType\":\"" + type + "\"}");
        }
    }

    @Test
    void requestThroughTheGuisThenRejectAndExpiry() throws Exception {
        int mark = mark();
        run("DuelTa: /duel DuelTb");
        await(mark, "[DuelTa] opened \"Kits\" (9): 0=DIAMOND_SWORD x1 \"NoDebuff\", 1=WOOL x1 \"Sumo\"");
        // DuelTa lacks dorveza.duels.kit.sumo, so the sumo button carries the rank lore and
        // clicking it is refused.
        assertTrue(run("item DuelTa 1").contains("[DuelTa] slot 1 WOOL x1 \"Sumo\" lore [&cYou need &6&lGOLD &crank to use this!, "
                + "&7Get it at &5store.example] enchantments []"));
        run("click DuelTa 1");
        await(mark, "[DuelTa] &cYou cannot use this kit!");

        mark = mark();
        request();
        await(mark, "[DuelTa] &fYour duel request was sent to &bDuelTb! &fThey have 30 seconds to deal with it...");
        await(mark, "[DuelTb] &bDuelTa &fhas requested a &bduel&f using kit &6nodebuff &fon the &6castle &farena!");
        // The reject command takes the sender's UUID, not the name.
        run("DuelTb: /duelreject " + uuid("DuelTa"));
        await(mark, "[DuelTa] &bYour request was &crejected&b!");

        // This second request is left unanswered.
        request();
        // Waits up to about 25 seconds for the expiry line.
        for (int i = 0; i < 250 && !printed("[DuelTa] &cYour duel request expired!"); i++) Thread.sleep(100);
        assertTrue(printed("[DuelTa] &cYour duel request expired!"));
    }

    @Test
    void mistakesOfTheSender() throws Exception {
        // `/1v1` without arguments prints the `/duel` usage line.
        assertTrue(run("DuelTa: /1v1").contains("[DuelTa] Usage: /duel <player>"));
        // Lowercase `duelta` still counts as the sender, so the self-check ignores case.
        assertTrue(run("DuelTa: /1v1 duelta").contains("[DuelTa] &cYou can't duel yourself!"));
        int mark = mark();
        // The "not found" reply comes later than `run` returns, so it is awaited instead of read
        // from `run`'s output.
        run("DuelTa: /1v1 NobodyDuelT");
        await(mark, "[DuelTa] &cPlayer not found.");
        mark = mark();
        run("DuelTa: /1v1 DuelTd");
        await(mark, "[DuelTa] &cPlayer not found.");
        // DuelTb has no dorveza.duels.invite.
        assertTrue(run("DuelTb: /1v1 DuelTa").contains("[DuelTb] &4You're not allowed to perform this."));

        String c = uuid("DuelTc");
        // Five history rows with DuelTc as sender reach the weekly limit of 5 shown below. Winner
        // 1 and kit nodebuff are what the stat cache check at the end looks for.
        for (int i = 0; i < 5; i++) {
            sql("INSERT INTO dorveza_duels_history (ArenaName, KitName, SenderUUID, SenderName, SenderInventory, ReceiverUUID, ReceiverName, "
                    + "ReceiverInventory, Winner, EndingReason) VALUES ('castle', 'nodebuff', '" + c + "', 'DuelTc', '{}', '" + uuid("DuelTb")
                    + "', 'DuelTb', '{}', 1, 'WON')");
        }
        assertTrue(run("DuelTc: /1v1 DuelTb").contains("[DuelTc] &cYou have reached your weekly limit of &65 &cduels!"));
        mark = mark();
        // With the bypass permission the same command reaches the Kits GUI.
        run("perm DuelTc dorveza.duels.limit-bypass", "DuelTc: /1v1 DuelTb");
        await(mark, "[DuelTc] opened \"Kits\" (9): 0=DIAMOND_SWORD x1 \"NoDebuff\", 1=WOOL x1 \"Sumo\"");
        // The GUI is closed so no request from DuelTc stays open.
        run("close DuelTc");

        // the holograms' global list of last duels
        for (int i = 0; i < 70 && DuelStatCache.get().getCache().stream().noneMatch(d -> d.getSenderName().equals("DuelTc")); i++) Thread.sleep(100);
        // `getWinner()` is true for a row stored with Winner 1.
        assertTrue(DuelStatCache.get().getCache().stream().anyMatch(d -> d.getSenderName().equals("DuelTc") && d.getReceiverName().equals("DuelTb")
                && d.getWinner() && d.getKitName().equals("nodebuff")));
    }

    @Test
    void acceptedDuelIsBookedSentAndResent() throws Exception {
        try (Jedis jedis = redis()) {
            // With both servers AWAITING, the first in the configured list, dtest-01, is expected
            // to be booked.
            jedis.hset("duelServers:dtest-01", "status", "AWAITING");
            jedis.hset("duelServers:dtest-02", "status", "AWAITING");
        }
        request();
        // Recorded before accepting so DUEL_START messages from other tests are not counted.
        int from = published.size();
        int mark = mark();
        run("DuelTb: /duelaccept " + uuid("DuelTa"));
        await(mark, "[DuelTa] &bYour request was &aaccepted&b! &fGive us a few moments while we set everything up...");
        Map<String, String> start = awaitStart(from, 0);
        assertEquals("dtest-01", start.get("server"));
        assertEquals(uuid("DuelTa"), start.get("sender"));
        assertEquals(uuid("DuelTb"), start.get("receiver"));
        assertEquals("castle", start.get("arena"));
        assertEquals(I, start.get("bookedBy"));
        try (Jedis jedis = redis()) {
            // Booking marks the server hash BOOKED and records this instance as `bookedBy`.
            assertEquals("BOOKED", jedis.hget("duelServers:dtest-01", "status"));
            assertEquals(I, jedis.hget("duelServers:dtest-01", "bookedBy"));
        }

        respond(start, "ERROR"); // dtest-01 is released and booked again
        Map<String, String> again = awaitStart(from, 1);
        assertEquals("dtest-01", again.get("server"));
        // The retry after ERROR keeps the same duelId.
        assertEquals(start.get("duelId"), again.get("duelId"));
        respond(again, "FATAL"); // dtest-01 stays booked, dtest-02 is tried
        Map<String, String> next = awaitStart(from, 2);
        assertEquals("dtest-02", next.get("server"));
        // nobody answers: re-sent after 10 seconds, to dtest-01 once it is free again
        try (Jedis jedis = redis()) {
            // Freeing dtest-01 lets the 10-second resend go back to it.
            jedis.hset("duelServers:dtest-01", "status", "AWAITING");
        }
        Map<String, String> resent = awaitStart(from, 3);
        assertEquals("dtest-01", resent.get("server"));
        try (Jedis jedis = redis()) {
            // The server that never answered is set back to AWAITING.
            assertEquals("AWAITING", jedis.hget("duelServers:dtest-02", "status"), "the unanswered server is released");
        }
        respond(resent, "ACK");
        // Waits past the 10-second resend interval. After an ACK, the fourth DUEL_START (index 3)
        // must still be the last one, four in total.
        Thread.sleep(11000);
        assertEquals(resent, awaitStart(from, 3));
        assertEquals(4, published.subList(from, published.size()).stream().filter(m -> "DUEL_START".equals(m.get("type"))).count(),
                "an answered request is not sent again");
    }

    @Test
    void serverWithoutStatusIsSkippedAndAFailedRetryWaitsForAFreeServer() throws Exception {
        try (Jedis jedis = redis()) {
            // Deleting the hash leaves dtest-01 with no status, so only dtest-02 can be booked.
            jedis.del("duelServers:dtest-01");
            jedis.hset("duelServers:dtest-02", "status", "AWAITING");
        }
        request();
        int from = published.size();
        run("DuelTb: /duelaccept " + uuid("DuelTa"));
        Map<String, String> start = awaitStart(from, 0);
        assertEquals("dtest-02", start.get("server"));
        respond(start, "FATAL"); // no other server is free
        // Frees dtest-01 only after the FATAL has been handled. The next DUEL_START then shows
        // that the retry waited for a free server.
        Thread.sleep(1500);
        try (Jedis jedis = redis()) {
            jedis.hset("duelServers:dtest-01", "status", "AWAITING");
        }
        Map<String, String> next = awaitStart(from, 1);
        assertEquals("dtest-01", next.get("server"));
        // Answering stops any further resends of this duel.
        respond(next, "OK");
    }

    @Test
    void partyDuels() throws Exception {
        try (Jedis jedis = redis()) {
            // Party keys: `parties:<lowercase name>` holds the founder and `partyMembers:<Name>`
            // is the member set. A party of two against a party of one must be refused on both
            // sides.
            jedis.hset("duelServers:dtest-01", "status", "AWAITING");
            jedis.hset("parties:duelta", "founder", "DuelTa");
            jedis.sadd("partyMembers:DuelTa", "DuelTa", "DuelTx");
            jedis.hset("parties:dueltb", "founder", "DuelTb");
            jedis.sadd("partyMembers:DuelTb", "DuelTb");
        }
        request();
        int mark = mark();
        run("DuelTb: /duelaccept " + uuid("DuelTa"));
        await(mark, "[DuelTa] &cError starting the duel: your parties don't match! Please make sure both of you have a party of the same size.");
        await(mark, "[DuelTb] &cError starting the duel: your parties don't match! Please make sure both of you have a party of the same size.");

        try (Jedis jedis = redis()) {
            // Adding DuelTy makes both parties two strong.
            jedis.sadd("partyMembers:DuelTb", "DuelTy");
        }
        Thread.sleep(5500); // the parties are cached for 5 seconds
        request();
        int from = published.size();
        run("DuelTb: /duelaccept " + uuid("DuelTa"));
        Map<String, String> start = awaitStart(from, 0);
        // The member list is comma-separated. "DuelTa,DuelTx" splits into 2.
        assertEquals(2, start.get("senderPartyMembers").split(",").length);
        assertTrue(start.get("receiverPartyMembers").contains("DuelTy"));
        respond(start, "OK");

        // parties cannot fight on the sumo arena: both sides are told
        run("perm DuelTa dorveza.duels.kit.sumo");
        mark = mark();
        run("DuelTa: /duel DuelTb");
        await(mark, "[DuelTa] opened \"Kits\" (9): 0=DIAMOND_SWORD x1 \"NoDebuff\", 1=WOOL x1 \"Sumo\"");
        run("click DuelTa 1");
        await(mark, "[DuelTb] &bDuelTa &fwants a &6sumo &fduel!");
        run("DuelTb: /duelaccept " + uuid("DuelTa"));
        await(mark, "[DuelTa] &cNo parties on the sumo arena!");
        await(mark, "[DuelTb] &cNo parties on the sumo arena!");
        run("perm DuelTa dorveza.duels.kit.sumo false");
        try (Jedis jedis = redis()) {
            jedis.del("parties:duelta", "parties:dueltb");
        }
    }

    @Test
    void finishedDuelsAreAnnouncedWhenTheSenderComesBack() throws Exception {
        // the subscriber's Redis connection drops: it subscribes again
        Field connection = DorvezaCorePlugin.JedisSubscriber.class.getDeclaredField("connection");
        connection.setAccessible(true);
        java.net.Socket socket = ((Jedis) connection.get(DorvezaCorePlugin.getInstance().getJedisSubscriber())).getClient().getSocket();
        try (Jedis jedis = redis()) {
            jedis.clientKill(socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort());
        }
        // Waits long enough for the subscriber to resubscribe before the next publish.
        Thread.sleep(11000);
        // DuelTe is offline when the result arrives, so the announcement has to wait for the next
        // join.
        run("quit DuelTe");
        try (Jedis jedis = redis()) {
            // Winner DuelTb against sender DuelTe gives "LOST", together with the winner's last
            // health of 4.5.
            jedis.publish("Duels", "{\"type\":\"FINISHED_DUEL\",\"server\":\"" + I + "\",\"sender\":\"DuelTe\",\"receiver\":\"DuelTb\","
                    + "\"winner\":\"DuelTb\",\"lastHealth\":\"4.5\",\"kit\":\"nodebuff\",\"arena\":\"castle\"}");
        }
        Thread.sleep(1000);
        int mark = mark();
        run("join DuelTe");
        await(mark, "[DuelTe] &bDuelTe &fchallenged &bDuelTb &fto a duel, and &c&lLOST&f! &bDuelTb&f's last health was &b4.5&f!");

        run("quit DuelTe");
        try (Jedis jedis = redis()) {
            // No winner plus a sender party list gives the party draw line.
            jedis.publish("Duels", "{\"type\":\"FINISHED_DUEL\",\"server\":\"" + I + "\",\"sender\":\"DuelTe\",\"receiver\":\"DuelTb\","
                    + "\"lastHealth\":\"0\",\"senderPartyMembers\":\"DuelTe,DuelTx\"}");
        }
        Thread.sleep(1000);
        mark = mark();
        run("join DuelTe");
        await(mark, "[DuelTe] &bDuelTe&f's last party duel with &bDuelTb &fwas a &e&ldraw&f!");

        run("quit DuelTe");
        try (Jedis jedis = redis()) {
            // `sumo` set to 2 gives the sumo wording with "2/3 rounds won" for the winner.
            jedis.publish("Duels", "{\"type\":\"FINISHED_DUEL\",\"server\":\"" + I + "\",\"sender\":\"DuelTe\",\"receiver\":\"DuelTb\","
                    + "\"winner\":\"DuelTe\",\"lastHealth\":\"20\",\"sumo\":\"2\"}");
        }
        Thread.sleep(1000);
        mark = mark();
        run("join DuelTe");
        await(mark, "[DuelTe] &bDuelTe &fchallenged &bDuelTb &fto a &6sumo &fduel, and &a&lWON&f with &62/3 &frounds won by &bDuelTe!");
        run("op DuelTe");
    }

    @Test
    void duelKitEditorSavesAndDeletes() throws Exception {
        // DuelTe is op and gets the usage line. DuelTa lacks the permission.
        assertTrue(run("DuelTe: /duelkit").contains("[DuelTe] Usage: /duelkit <edit|remove> <kitname>"));
        assertTrue(run("DuelTa: /duelkit edit dtkit").contains("[DuelTa] &4You're not allowed to perform this."));
        int mark = mark();
        run("DuelTe: /duelkit edit dtkit");
        // In the 45-slot editor, slots 36–39 hold chainmail armour and 40–44 hold barriers.
        await(mark, "[DuelTe] opened \"EDIT/CREATE 1v1 KIT: dtkit\" (45): 36=CHAINMAIL_HELMET x1, 37=CHAINMAIL_CHESTPLATE x1, "
                + "38=CHAINMAIL_LEGGINGS x1, 39=CHAINMAIL_BOOTS x1, 40=BARRIER x1, 41=BARRIER x1, 42=BARRIER x1, 43=BARRIER x1, 44=BARRIER x1");
        // Raw slot 72 is the first hotbar slot under the 45-slot editor (45 editor slots plus 27
        // main-inventory slots), where the sword lands. Clicking 0 then places it in kit slot 0,
        // and closing saves.
        run("give DuelTe DIAMOND_SWORD", "click DuelTe 72", "click DuelTe 0", "click DuelTe 40", "close DuelTe");
        await(mark, "[DuelTe] &bKit updated!");
        mark = mark();
        run("DuelTe: /duelkit edit dtkit");
        await(mark, "[DuelTe] opened \"EDIT/CREATE 1v1 KIT: dtkit\" (45): 0=DIAMOND_SWORD x1, 36=CHAINMAIL_HELMET x1, 37=CHAINMAIL_CHESTPLATE x1, "
                + "38=CHAINMAIL_LEGGINGS x1, 39=CHAINMAIL_BOOTS x1, 40=BARRIER x1, 41=BARRIER x1, 42=BARRIER x1, 43=BARRIER x1, 44=BARRIER x1");
        // Closing without changes still reports the kit as updated.
        run("close DuelTe");
        await(mark, "[DuelTe] &bKit updated!");

        mark = mark();
        // `delete` removes the kit. A second delete finds nothing.
        run("DuelTe: /duelkit delete dtkit");
        await(mark, "[DuelTe] &bKit removed!");
        run("DuelTe: /duelkit delete dtkit");
        await(mark, "[DuelTe] &cNo such kit was found!");
    }

    @Test
    void duelArenaTakesTheClipboardAndTwoSpawns() throws Exception {
        run("worldedit DuelTe pos1 0 64 0");
        // Only pos1 is set and nothing has been copied, so the clipboard is empty.
        assertTrue(run("DuelTe: /duelarena dtarena").contains("[DuelTe] &cYour clipboard is empty!"));
        run("worldedit DuelTe pos2 2 65 2", "worldedit DuelTe copy");
        assertTrue(run("DuelTe: /duelarena dtarena").contains("[DuelTe] &bSelect the first spawn point by clicking the block below it."));
        // Each spawn is chosen by right-clicking the block below it.
        assertTrue(run("rightclick DuelTe 1 63 1").contains("[DuelTe] &bGreat! Now select the second spawn point by clicking the block below it."));
        assertTrue(run("rightclick DuelTe 2 63 0").contains("[DuelTe] &bSaved!"));
        // The arena row is polled for up to about 5 seconds.
        for (int i = 0; i < 50; i++) {
            try (java.sql.Connection connection = db();
                 PreparedStatement statement = connection.prepareStatement("SELECT * FROM dorveza_duels_arenas WHERE Arena = 'dtarena'")) {
                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next()) {
                    assertFalse(resultSet.getString("Schematic").isEmpty());
                    Map<?, ?> p1 = new Gson().fromJson(resultSet.getString("P1"), Map.class);
                    Map<?, ?> spawn = Bukkit.getPlayer("DuelTe").getLocation().toVector().serialize();
                    // The assertion expects P1's x to be 1.5 (the centre of block x 1) minus
                    // DuelTe's current x.
                    assertEquals(1.5 - (Double) spawn.get("x"), p1.get("x"));
                    return;
                }
            }
            Thread.sleep(100);
        }
        fail("no arena row");
    }

    @Test
    void duelListShowsEachServer() throws Exception {
        try (Jedis jedis = redis()) {
            jedis.hset("duelServers:dtest-02", "info", "DuelTa vs DuelTb");
            // The list line shows the server name, its status and its info field.
            jedis.hset("duelServers:dtest-02", "status", "BUSY");
        }
        int mark = mark();
        run("DuelTe: /duellist");
        await(mark, "[DuelTe] &bdtest-02&f: &6BUSY&f - DuelTa vs DuelTb");
        // DuelTa lacks the permission for /duellist.
        assertTrue(run("DuelTa: /duellist").contains("[DuelTa] &4You're not allowed to perform this."));
    }
}
