/*
 * Starts one server under instance test10 with four components. It seeds a redeemable daily10, a
 * fresh daily10 redemption for Fay_t10, ideas in test10 and in other10, and a test10 idea message.
 * Six players, listed in NAMES and keyed through uuid, carry the tests, and clean removes every
 * row keyed by their UUIDs or by those instance names before start and after stop. Tests check
 * replies with mark and await, read tables with value or poll them with eventually. Players joined
 * in one test may still be online in the next, since the server is shared.
 */
package net.dorveza.DorvezaCore.stats;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

/** stats, referral, perms, redeemables and idea: the jobs that keep player data in the database. */
class PlayerDataTest {

    /**
     * These are all the players this class uses, and uuids turns them into the IN list that clean
     * deletes by.
     */
    private static final List<String> NAMES = Arrays.asList("Ada_t10", "Bo_t10", "Cy_t10", "Di_t10", "Ed_t10", "Fay_t10");


    private static String uuids() {
        StringBuilder in = new StringBuilder();
        // The first name opens with a quote and later ones with a comma, giving ('u1', 'u2', ...,
        // 'u6').
        for (String name : NAMES) in.append(in.length() == 0 ? "'" : ", '").append(uuid(name)).append('\'');
        return "(" + in + ")";
    }

    private static void clean() throws Exception {
        sql("DELETE FROM dorveza_players WHERE UUID IN " + uuids(),
                "DELETE FROM dorveza_player_stats WHERE UUID IN " + uuids(),
                "DELETE FROM dorveza_referrals WHERE uuid IN " + uuids(),
                "DELETE FROM dorveza_temp_perms WHERE UUID IN " + uuids(),
                "DELETE FROM dorveza_redeemable_data WHERE uuid IN " + uuids(),
                "DELETE FROM dorveza_PurchaseHistory WHERE UUID IN " + uuids(),
                "DELETE FROM dorveza_redeemable WHERE instance = 'test10'",
                "DELETE FROM dorveza_ideas WHERE instance IN ('test10', 'other10')",
                "DELETE FROM dorveza_localization WHERE Scope = 'test10'");
    }

    @BeforeAll
    static void startServer() throws Exception {
        clean();
        // Fay_t10 is seeded as having redeemed daily10 at NOW(), so the redeemable test expects no
        // reward for Fay. The idea in other10 must never be given here.
        sql("INSERT INTO dorveza_redeemable (name, instance, permission, period, commands) VALUES "
                        + "('daily10', 'test10', 'dorveza.redeem.daily10', 3600000, 'addpurchase %uuid% daily10 for %player%')",
                "INSERT INTO dorveza_redeemable_data (uuid, redeemed, instance, timestamp) VALUES ('" + uuid("Fay_t10")
                        + "', 'daily10', 'test10', NOW())",
                "INSERT INTO dorveza_ideas (idea, instance) VALUES ('Build a castle', 'test10'), ('Plant a forest', 'test10'), "
                        + "('Not here', 'other10')",
                "INSERT INTO dorveza_localization (Identifier, Lang, Scope, Message) VALUES ('dorveza.idea.idea', 'en_US', 'test10', '&bTry this: &6%idea%')");
        // Settings are given as key and value pairs.
        start("instance-name", "test10", "components.stats", true, "components.referral", true,
                "components.redeemables", true, "components.idea", true);
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        clean();
    }

    private static String value(String sql) throws Exception {
        try (Connection connection = db(); Statement statement = connection.createStatement()) {
            ResultSet resultSet = statement.executeQuery(sql);
            // When there is no row, the result is null.
            return resultSet.next() ? resultSet.getString(1) : null;
        }
    }

    /** Waits up to five seconds for the query's first value to be the expected one. */
    private static void eventually(String expected, String sql) throws Exception {
        String last = null;
        // Makes up to 50 reads 100 ms apart, and the final assertEquals reports the last value
        // together with the query.
        for (int i = 0; i < 50; i++) {
            last = value(sql);
            if (expected.equals(last)) return;
            Thread.sleep(100);
        }
        assertEquals(expected, last, sql);
    }

    @Test
    void loginStoresThePlayerAndQuitOrKickUpdateTheStats() throws Exception {
        run("join Ada_t10", "join Bo_t10", "wait 0.3");
        assertEquals("Ada_t10", value("SELECT PlayerName FROM dorveza_players WHERE UUID = '" + uuid("Ada_t10") + "'"));
        // Bo's stats row for instance test10 exists with Deaths 0 soon after joining.
        eventually("0", "SELECT Deaths FROM dorveza_player_stats WHERE UUID = '" + uuid("Bo_t10") + "' AND Instance = 'test10'");

        // Bo dies to Ada, Ada moves, then Bo is kicked and Ada quits; the totals below are what
        // each player's stats row holds after leaving.
        run("kill Bo_t10 Ada_t10", "move Ada_t10 3.5 64 0.5", "kick Bo_t10 Spamming", "quit Ada_t10");
        eventually("1", "SELECT Deaths FROM dorveza_player_stats WHERE UUID = '" + uuid("Bo_t10") + "'");
        eventually("1", "SELECT Kills FROM dorveza_player_stats WHERE UUID = '" + uuid("Ada_t10") + "'");
        eventually("300", "SELECT DistanceWalked FROM dorveza_player_stats WHERE UUID = '" + uuid("Ada_t10") + "'");
    }

    @Test
    void referRecordsTheReferrerOnce() throws Exception {
        run("join Cy_t10", "join Di_t10");
        // /refer needs dorveza.core.refer.
        assertTrue(run("Cy_t10: /refer Di_t10").contains("[Cy_t10] &4You're not allowed to perform this."));

        run("perm Cy_t10 dorveza.core.refer");
        int mark = mark();
        run("Cy_t10: /refer");
        await(mark, "[Cy_t10] &cNobody referred you yet. Usage: /refer <player>");
        run("Cy_t10: /refer Nobody_t10");
        await(mark, "[Cy_t10] &cPlayer not found.");
        // This records Di as Cy's referrer in dorveza_referrals.
        run("Cy_t10: /refer Di_t10");
        await(mark, "[Cy_t10] &aDi_t10 is now recorded as your referrer.");
        assertEquals(uuid("Di_t10"), value("SELECT referredUuid FROM dorveza_referrals WHERE uuid = '" + uuid("Cy_t10") + "'"));

        run("Cy_t10: /refer");
        await(mark, "[Cy_t10] &aYou were referred by Di_t10.");
        // A second referrer is refused and the stored one stays Di.
        run("Cy_t10: /refer Ada_t10");
        await(mark, "[Cy_t10] &cYour referrer is already recorded.");
        assertEquals(uuid("Di_t10"), value("SELECT referredUuid FROM dorveza_referrals WHERE uuid = '" + uuid("Cy_t10") + "'"));
    }

    @Test
    void tempPermIsStoredAppliedAndAppliedAgainAtLogin() throws Exception {
        String ed = uuid("Ed_t10");
        String count = "SELECT COUNT(*) FROM dorveza_temp_perms WHERE UUID = '" + ed + "'";
        run("join Ed_t10");
        // Ed running /addtempperm, and the console running it with a target that is not a UUID,
        // must both leave no row, which is checked after a half-second pause.
        run("Ed_t10: /addtempperm " + ed + " dorveza.core.refer");
        assertTrue(run("console: /addtempperm not-a-uuid dorveza.core.refer")
                .contains("[CONSOLE] &cAn internal error occurred while attempting to perform this command"));
        Thread.sleep(500);
        assertEquals("0", value(count));

        int mark = mark();
        run("console: /addtempperm " + ed + " dorveza.core.refer");
        // With a valid UUID, the console stores one row for instance test10.
        await(mark, "[CONSOLE] GIVEN TEMP dorveza.core.refer TO " + ed);
        assertEquals("1", value(count));
        assertEquals("test10", value("SELECT Instance FROM dorveza_temp_perms WHERE UUID = '" + ed + "'"));
        mark = mark();
        run("wait 0.5", "Ed_t10: /refer"); // (the permission is set right after the reply)
        await(mark, "[Ed_t10] &cNobody referred you yet. Usage: /refer <player>");

        // The permission is cleared first, so /refer passing after the rejoin means the login
        // applied the stored temp permission again.
        run("perm Ed_t10 dorveza.core.refer false", "quit Ed_t10", "join Ed_t10");
        mark = mark();
        run("Ed_t10: /refer");
        await(mark, "[Ed_t10] &cNobody referred you yet. Usage: /refer <player>");
    }

    @Test
    void ideaGivesAnIdeaOfThisInstance() throws Exception {
        run("join Di_t10");
        Thread.sleep(1000);
        // Each of six draws comes from the two test10 ideas, filled into the seeded message, and
        // 'Not here' from other10 never shows.
        for (int i = 0; i < 6; i++) {
            List<String> said = run("Di_t10: /idea");
            assertTrue(said.contains("[Di_t10] &bTry this: &6Build a castle")
                    || said.contains("[Di_t10] &bTry this: &6Plant a forest"), said.toString());
        }
    }

    @Test
    void redeemableRewardsHoldersOncePerPeriod() throws Exception {
        // Ada gets the permission before joining; Fay holds it but has already redeemed, and Bo
        // lacks it.
        run("join Fay_t10", "join Bo_t10", "perm Fay_t10 dorveza.redeem.daily10", "perm Ada_t10 dorveza.redeem.daily10",
                "join Ada_t10");
        int mark = mark();
        run("wait 58");
        // Ada's reward runs the seeded command with Ada's name and UUID filled in, and one
        // redemption row is stored.
        await(mark, "[CONSOLE] Recorded purchase 'daily10 for Ada_t10' for " + uuid("Ada_t10"));
        eventually("1", "SELECT COUNT(*) FROM dorveza_redeemable_data WHERE uuid = '" + uuid("Ada_t10") + "'");
        // Neither Fay nor Bo got a purchase record.
        assertEquals("0", value("SELECT COUNT(*) FROM dorveza_PurchaseHistory WHERE UUID IN ('" + uuid("Fay_t10")
                + "', '" + uuid("Bo_t10") + "')"));
    }
}
