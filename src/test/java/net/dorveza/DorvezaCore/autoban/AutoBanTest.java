/*
 * Checks the auto-punishment thresholds read from the shared violation tables, along with the
 * bypass, ping and debug handling. Setup seeds a ban threshold of 10 for BanTest/A and a kick
 * threshold of 5 for KickTest/B under myInstance. It then starts the server, defines a punishment
 * category and joins four players; teardown removes the seeded rows. Each test uses its own pair
 * of players.
 */
package net.dorveza.DorvezaCore.autoban;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class AutoBanTest {

    @BeforeAll
    static void startServer() throws Exception {
        sql("DELETE FROM dorveza_autoban_violations WHERE instance = 'myInstance' AND type = 'BanTest'",
                "DELETE FROM dorveza_autokick_violations WHERE instance = 'myInstance' AND type = 'KickTest'",
                "INSERT INTO dorveza_autoban_violations (instance, type, subtype, amount) VALUES ('myInstance', 'BanTest', 'A', 10)",
                "INSERT INTO dorveza_autokick_violations (instance, type, subtype, amount) VALUES ('myInstance', 'KickTest', 'B', 5)");
        start();
        // The category mal has the steps 1:BAN:604800 and 3:BAN:0, and the first ban expected
        // below is the 604800-second one; the final wait lets the joins settle.
        run("category mal Hacking 1:BAN:604800 3:BAN:0", "join AbBart", "join AbCleo", "join AbDana", "join AbEve", "wait 1");
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        sql("DELETE FROM dorveza_autoban_violations WHERE instance = 'myInstance' AND type = 'BanTest'",
                "DELETE FROM dorveza_autokick_violations WHERE instance = 'myInstance' AND type = 'KickTest'");
    }

    @Test
    void violationsPastTheThresholdBanOrKick() throws Exception {
        // Four BanTest/A violations stay below the threshold of 10, and 40 violations of a check
        // with no row punish nobody.
        List<String> out = run("violation AbBart BanTest A 4", "violation AbBart OtherCheck C 40", "wait 0.3");
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[SkycadePunishments]")), out.toString());

        int mark = mark();
        // These ten reach the BanTest/A threshold of 10; the ban is awaited because it is printed
        // asynchronously.
        run("violation AbBart BanTest A 10");
        await(mark, "[SkycadePunishments] (silent) BAN AbBart (" + uuid("AbBart") + ") by DorvezaAnticheat "
                + "(45c6f426-ebac-472a-9a19-152f8f8af5e0) category mal for 604800s: Hacking - Dorveza");

        // Five KickTest/B violations reach the kick threshold of 5, and the kick prints within the
        // same run.
        out = run("violation AbCleo KickTest B 5");
        assertTrue(out.contains("[SkycadePunishments] (silent) KICK AbCleo (" + uuid("AbCleo") + ") by DorvezaAnticheat "
                + "(45c6f426-ebac-472a-9a19-152f8f8af5e0): Anticheat Violations - Dorveza"), out.toString());
    }

    @Test
    void bypassedPlayersAndHighPingAreSkipped() throws Exception {
        // A second bypass on the same player is refused, a missing name prints the usage, and an
        // unknown name is rejected.
        assertTrue(run("console: /autoban bypass AbDana").contains("[CONSOLE] &aAbDana will be immune to auto punishments for the next 3 minutes."));
        assertTrue(run("console: /autoban bypass AbDana").contains("[CONSOLE] &cThat player is already bypassing auto-punishments."));
        assertTrue(run("console: /autoban bypass").contains("[CONSOLE] &bUsage: &a/ab b &b<player>"));
        assertTrue(run("console: /autoban bypass Nobody").contains("[CONSOLE] &cThat player could not be found."));
        // With debug on, AbEve's ping of 450 is logged as the reason it is ignored, and neither
        // AbEve nor the bypassed AbDana is punished.
        run("ping AbEve 450");
        assertTrue(run("console: /autoban debug").contains("[CONSOLE] &aDebug enabled."));
        List<String> out = run("violation AbDana BanTest A 12", "violation AbEve BanTest A 12", "wait 0.5");
        assertTrue(out.contains("[Server] Ignoring AbEve due to ping. Ping: 450"), out.toString());
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[SkycadePunishments]")), out.toString());
        out = run("console: /autoban debug");
        assertTrue(out.contains("[CONSOLE] &aDebug disabled."), out.toString());
        // Turning debug off prints the loaded thresholds, here including BanTest={A=10}.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Server] {") && l.contains("BanTest={A=10}")), out.toString());
        // A player without the permission cannot toggle debug.
        assertTrue(run("AbEve: /autoban debug").contains("[AbEve] &4You're not allowed to perform this."));
    }

}
