/*
 * Exercises the glow, head, join-firework and chat-emote cosmetics as players gain permissions one
 * at a time. The server runs under its own instance name. The Redis head-usage key for that
 * instance and one player's cosmetics-toggle entry are cleared before start and after stop, so a
 * cooldown or toggle left from an earlier run cannot change the results.
 */
package net.dorveza.DorvezaCore.cosmetics;

import java.util.Arrays;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class CosmeticsTest {

    private static final String INSTANCE = "issue8-cosmetics";

    @BeforeAll
    static void startServer() throws Exception {
        clean();
        start("instance-name", INSTANCE);
    }

    @AfterAll
    static void stopServer() {
        stop();
        clean();
    }

    private static void clean() {
        try (Jedis jedis = redis()) {
            // Head cooldowns are kept under this per-instance key, so deleting it resets the /head
            // cooldowns tracked for this instance.
            jedis.del("head-usage:" + INSTANCE);
            // The toggle hash is keyed by the dashed UUID; CosFin is the only player here who
            // toggles cosmetics.
            jedis.hdel("cosmetics-toggle", CraftPlayer.offlineUuid("CosFin").toString());
        }
    }

    @Test
    void glowByPermission() {
        run("join CosGus", "wait 0.5");
        assertTrue(run("CosGus: /glow").contains("[CosGus] &4You're not allowed to perform this."));
        run("perm CosGus dorveza.core.glow", "perm CosGus dorveza.core.glow.red");
        // With only the red colour permission, asking for blue is refused and the allowed colours
        // are listed.
        assertEquals(Arrays.asList("[CosGus] &cYou're not allowed to use that glow color!", "[CosGus] &eAvailable colors: &cred"),
                run("CosGus: /glow blue"));
        assertEquals("[CosGus] &cUnknown color!", run("CosGus: /glow pink").get(0));
        String gui = run("CosGus: /glow").get(0);
        // The GUI has 45 slots, and slot 11 holds red as stained clay with data 14, so the click
        // below picks red.
        assertTrue(gui.startsWith("[CosGus] opened \"&b&lGlow colors\" (45): 9=BEDROCK x1 \"&f&lWhite Glow\""), gui);
        assertTrue(gui.contains("11=STAINED_CLAY:14 x1 \"&c&lRed Glow\", 12=BEDROCK:14"), gui);
        assertTrue(run("click CosGus 11").contains("[CosGus] &aGlow toggled!"));
        // glowing: /glow takes the glow away instead of opening the GUI
        assertEquals(Arrays.asList("[CosGus] &aGlow toggled!"), run("CosGus: /glow"));
        // No longer glowing, /glow opens the GUI again.
        assertTrue(run("CosGus: /glow").get(0).contains("opened \"&b&lGlow colors\""));
    }

    @Test
    void headHasACooldownAndItsBypass() throws Exception {
        run("join CosHal");
        assertTrue(run("CosHal: /head Notch").contains("[CosHal] &4You're not allowed to perform this."));
        run("perm CosHal dorveza.core.head");
        assertEquals(Arrays.asList("[CosHal] Usage: /head <player>"), run("CosHal: /head"));
        // The first head starts an hour-long cooldown; the regex accepts 59 minutes or 1 hour
        // because the remaining time may show either way after the one-second wait.
        run("CosHal: /head Notch", "wait 1");
        assertTrue(run("CosHal: /head Jeb").get(0).matches("\\[CosHal\\] &cYou need to wait another &4(59 minutes|1 hour).*"));
        run("perm CosHal dorveza.core.head.bypass-cooldown", "CosHal: /head Jeb");
        // With the bypass, the second head is given despite the cooldown, so slots 0 and 1 both
        // hold player skulls (data 3).
        assertTrue(run("inv CosHal").get(0).contains(": 0=SKULL_ITEM:3 x1, 1=SKULL_ITEM:3 x1 held 0"));
    }

    @Test
    void joinFireworksByPermissionUnlessToggledOff() throws Exception {
        run("join CosFin");
        assertTrue(run("CosFin: /toggle-cosmetics").contains("[CosFin] &4You're not allowed to perform this."));
        // With the permission ending in .2, rejoining spawns two fireworks, and the two-second
        // wait lets them appear.
        run("perm CosFin dorveza.core.fireworks-on-join.2", "quit CosFin", "join CosFin", "wait 2");
        assertEquals(Arrays.asList("[host] entities: FIREWORK x2"), run("entities"));
        int mark = mark();
        run("CosFin: /toggle-cosmetics");
        await(mark, "[CosFin] &bVisual cosmetics &fhave been toggled &coff&f!");
        run("quit CosFin", "join CosFin", "wait 2");
        // Toggled off, the rejoin spawns none, so the count stays at two.
        assertEquals(Arrays.asList("[host] entities: FIREWORK x2"), run("entities"), "no new fireworks");
        // and firework explosions never hurt
        assertEquals(Arrays.asList("[host] CosFin takes no damage from the firework"), run("firework CosFin"));
    }

    @Test
    void chatEmotesByPermission() throws Exception {
        run("join CosEve", "move CosEve 0.5 70 0.5");
        int mark = mark();
        run("CosEve: GG");
        // The regex allows any number of &f codes around the message; without permissions GG stays
        // plain.
        awaitMatching(mark, "\\[CosEve\\] .*CosEve.*> (&f)*GG(&f)*");
        run("perm CosEve dorveza.core.fat-gold-gg", "perm CosEve dorveza.core.heart", "CosEve: GG", "CosEve: <3");
        // With the emote permissions, GG becomes bold gold and <3 becomes bold red.
        awaitMatching(mark, "\\[CosEve\\] .*CosEve.*> (&f)*&6&lGG(&f)*");
        awaitMatching(mark, "\\[CosEve\\] .*CosEve.*> (&f)*&c&l<3(&f)*");
    }
}
