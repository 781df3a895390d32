/*
 * Checks that a JSON object of UUID to playtime published on the Redis Playtime channel is stored
 * in PlaytimeComponent's static map, and that the server's call command shows the same entry.
 */
package net.dorveza.DorvezaCore.playtime;

import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class PlaytimeTest {

    @BeforeAll
    static void startServer() throws Exception {
        start();
        run("wait 6"); // the plugin's subscriber joins its channels every 100 ticks
    }

    @AfterAll
    static void stopServer() {
        stop();
    }

    @Test
    void playtimeFromTheChannelFillsTheMap() throws Exception {
        UUID uuid = UUID.randomUUID();
        try (Jedis jedis = redis()) {
            // The key is a fresh random UUID, so an entry found for it can only come from this
            // message.
            jedis.publish("Playtime", "{\"" + uuid + "\": 7260000}");
        }
        // The message is handled on another thread, so the map is polled for up to five seconds.
        for (int i = 0; i < 50 && !PlaytimeComponent.getPlaytime().containsKey(uuid); i++)
            Thread.sleep(100);
        // Long.valueOf keeps both sides Long, so assertEquals compares values of the same type.
        assertEquals(Long.valueOf(7260000L), PlaytimeComponent.getPlaytime().get(uuid));
        assertTrue(run("call net.dorveza.DorvezaCore.playtime.PlaytimeComponent getPlaytime").stream()
                .anyMatch(l -> l.contains(uuid + "=7260000")));
    }
}
