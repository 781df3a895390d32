/*
 * Tests the vanish component against Redis, where each player's levels and vanish flag live in a
 * hash named "vanish:" plus the offline UUID, and the player's UUID is published on the Vanish
 * channel. The server starts once for the class, with both hashes cleared before and after. Each
 * test uses its own player, so their order does not matter.
 */
package net.dorveza.DorvezaCore.vanish;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class VanishTest {
    private static final String VAL = CraftPlayer.offlineUuid("VanValerie").toString();
    private static final String WES = CraftPlayer.offlineUuid("VanWes").toString();

    @BeforeAll
    static void startServer() throws Exception {
        try (Jedis jedis = redis()) {
            jedis.del("vanish:" + VAL, "vanish:" + WES);
        }
        start("components.vanish", true);
    }

    @AfterAll
    static void stopServer() {
        stop();
        try (Jedis jedis = redis()) {
            jedis.del("vanish:" + VAL, "vanish:" + WES);
        }
    }

    @Test
    void levelsAndStateGoToRedisAndTheChannel() throws Exception {
        List<String> published = new ArrayList<>();
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                published.add(message);
            }
        };
        Thread subscriber = new Thread(() -> {
            try (Jedis jedis = redis()) {
                jedis.subscribe(listener, "Vanish");
            }
        });
        subscriber.start();
        // Gives the subscriber thread time to subscribe; a message published before that would be
        // missed, and the size check could fail.
        Thread.sleep(300);

        run("perm VanValerie sv.use.3", "perm VanValerie sv.see.2", "join VanValerie", "wait 0.5");
        try (Jedis jedis = redis()) {
            Map<String, String> hash = jedis.hgetAll("vanish:" + VAL);
            // The join alone writes the hash: useLevel 3 and seeLevel 2 come from the sv.use.3 and
            // sv.see.2 nodes, and isVanished starts at 0.
            assertEquals("3", hash.get("useLevel"), hash.toString());
            assertEquals("2", hash.get("seeLevel"));
            assertEquals("0", hash.get("isVanished"));

            assertTrue(run("vanish VanValerie on", "wait 0.5").contains("[host] VanValerie is vanished"));
            assertEquals("1", jedis.hget("vanish:" + VAL, "isVanished"));
        }
        assertTrue(run("call net.dorveza.DorvezaCore.vanish.VanishStatus isVanished(VanValerie)")
                .contains("[host] call net.dorveza.DorvezaCore.vanish.VanishStatus isVanished(VanValerie): true"));
        // Unsubscribing ends the blocking subscribe call so the thread can finish; join waits at
        // most 2 seconds.
        listener.unsubscribe();
        subscriber.join(2000);
        // Expects at least two messages for the changes above, and each must be exactly the
        // player's UUID string.
        assertTrue(published.size() >= 2 && published.stream().allMatch(VAL::equals), published.toString());
    }

    @Test
    void aStateFromAnotherServerIsRestoredAtJoin() {
        try (Jedis jedis = redis()) {
            // Writes the state as another server would before the player joins here, so isVanished
            // 1 can only come from Redis.
            jedis.hset("vanish:" + WES, "seeLevel", "1");
            jedis.hset("vanish:" + WES, "useLevel", "1");
            jedis.hset("vanish:" + WES, "isVanished", "1");
        }
        run("join VanWes", "wait 0.3");
        assertTrue(run("vanish VanWes").contains("[host] VanWes is vanished"));
        try (Jedis jedis = redis()) {
            // no sv.use/sv.see nodes: the levels are -1 now, the vanish state stays
            assertEquals("-1", jedis.hget("vanish:" + WES, "useLevel"));
            assertEquals("1", jedis.hget("vanish:" + WES, "isVanished"));
        }
    }
}
