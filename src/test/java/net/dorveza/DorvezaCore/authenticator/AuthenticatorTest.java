/*
 * Runs the authenticator component end to end through the console-driven test server and the
 * shared 2FA table. Setup deletes any 2FA rows for the two test players. It seeds an en_US message
 * that prints the setup URL, then starts the server with the component on, and teardown removes
 * the same rows. One test takes a player from being locked on join, through the refused actions,
 * to unlocking with a code computed from the secret in that URL, then checks the stored row and a
 * rejoin from the same IP. The other test seeds a row and checks that a wrong code is refused.
 */
package net.dorveza.DorvezaCore.authenticator;

import com.warrenstrange.googleauth.GoogleAuthenticator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class AuthenticatorTest {
    /**
     * Rows in the 2FA table are keyed by the offline UUID with its hyphens stripped, so the
     * deletes and the lookup below use this form.
     */
    private static final String NINA = CraftPlayer.offlineUuid("AuthNina").toString().replace("-", "");
    private static final String OTTO = CraftPlayer.offlineUuid("AuthOtto").toString().replace("-", "");
    private static final String SECRET = "JBMRJ6EKCWZR0FQOGWITP2VPTILP1DCI";
    /**
     * Scoped to this instance's alt-url message, so the insert in setup starts from no row and
     * teardown leaves other rows alone.
     */
    private static final String ALT_URL_ROW_CLEANUP = "DELETE FROM dorveza_localization WHERE Identifier = 'dorveza.authenticator.alt-url' AND Scope = 'myInstance'";

    @BeforeAll
    static void startServer() throws Exception {
        // The seeded message is what prints the setup URL in chat, and the first test reads the
        // generated secret from it.
        sql("DELETE FROM 2FA WHERE uuid IN ('" + NINA + "', '" + OTTO + "')", ALT_URL_ROW_CLEANUP,
                "INSERT INTO dorveza_localization (Identifier, Lang, Scope, Message) VALUES "
                        + "('dorveza.authenticator.alt-url', 'en_US', 'myInstance', '&eOr open this URL: &f%url%')");
        start("components.authenticator", true);
        Thread.sleep(1000); // the messages are read half a second after the start
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        sql("DELETE FROM 2FA WHERE uuid IN ('" + NINA + "', '" + OTTO + "')", ALT_URL_ROW_CLEANUP);
    }

    private static String code(String secret) {
        // Uses the googleauth library to compute the current time-based code for a base32 secret,
        // so it matches the plugin's check only while both fall in the same time step.
        return String.valueOf(new GoogleAuthenticator().getTotpPassword(secret));
    }

    @Test
    void lockedPlayerUnlocksWithTheCodeAndKeepsTheIp() throws Exception {
        run("perm AuthNina mcauthenticator.lock");
        List<String> out = new ArrayList<>(run("join AuthNina 10.1.1.5"));
        out.addAll(run("wait 0.5"));
        // The map item sent into slot 36 shows that setup began for the newly locked player.
        assertTrue(out.contains("[AuthNina] packet Play.Server.SET_SLOT integers=[0, 36] items=[ItemStack{MAP x 1}]"), out.toString());
        String url = out.stream().filter(l -> l.startsWith("[AuthNina] &eOr open this URL: &f")).findFirst().orElse(null);
        assertNotNull(url, out.toString());
        // The secret is the URL's tail after the encoded "secret=" parameter; 9 is the length of
        // "secret%3D", so a URL ending in secret%3DABC yields ABC.
        String secret = url.substring(url.indexOf("secret%3D") + 9);

        // while locked: moves away from spawn, commands, building, interacting and inventory packets are refused
        assertTrue(run("move AuthNina 0.5 65 0.5").contains("[host] AuthNina is at 0.5 65.0 0.5"));
        // The move to 40 64 40 keeps the new height but is held at spawn's x and z, while the
        // purely vertical move above goes through.
        assertTrue(run("move AuthNina 40 64 40").contains("[host] AuthNina is at 0.5 64.0 0.5"));
        // A command sent while locked is answered with the invalid-code message instead of
        // running.
        assertTrue(run("AuthNina: /spawn").contains("[AuthNina] &cThe code you entered is invalid! Please try again or contact the administration."));
        assertTrue(run("place AuthNina TNT 2 64 2").contains("[host] AuthNina placing 2 64 2: cancelled, block AIR"));
        assertTrue(run("use AuthNina").contains("[host] AuthNina interacts: cancelled"));
        assertTrue(run("packet AuthNina WINDOW_ITEMS").contains("[host] WINDOW_ITEMS to AuthNina cancelled"));

        // Taking the mark before sending the code lets await look only at output printed
        // afterwards, since the unlock messages arrive asynchronously.
        int mark = mark();
        run("AuthNina: " + code(secret));
        await(mark, "[AuthNina] &aYou are now authenticated!");
        await(mark, "[AuthNina] packet Play.Server.WINDOW_ITEMS integers=[0]");
        assertTrue(run("move AuthNina 40 64 40").contains("[host] AuthNina is at 40.0 64.0 40.0"));
        // Gives the plugin time to write the row before it is read back.
        Thread.sleep(500);
        try (Connection connection = db();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM 2FA WHERE uuid = ?")) {
            statement.setString(1, NINA);
            ResultSet resultSet = statement.executeQuery();
            assertTrue(resultSet.next());
            assertEquals(secret, resultSet.getString("secret"));
            assertEquals("10.1.1.5", resultSet.getString("ip"));
            // After the unlock the row holds the secret from the URL and the join IP, and locked
            // is still set.
            assertTrue(resultSet.getBoolean("locked"));
        }

        run("quit AuthNina");
        out = run("join AuthNina 10.1.1.5");
        // Rejoining from the stored IP skips the code, and the move to 30 64 30 is accepted at
        // once.
        assertTrue(out.contains("[AuthNina] &aYou are already authenticated as you are using the same IP address as last time."), out.toString());
        assertTrue(run("move AuthNina 30 64 30").contains("[host] AuthNina is at 30.0 64.0 30.0"));
    }

    @Test
    void aStoredSecretFromANewIpNeedsTheCodeAndRefusesAWrongOneBeforeAnyMove() throws Exception {
        sql("INSERT INTO 2FA (uuid, ip, secret, authtype, locked) VALUES ('" + OTTO + "', '10.2.2.2', '" + SECRET + "', 0, 1)");
        List<String> out = new ArrayList<>(run("join AuthOtto 10.3.3.3"));
        out.addAll(run("wait 0.5"));
        assertTrue(out.contains("[AuthOtto] &cThis account has 2FA enabled. Please enter your code in chat."), out.toString());
        assertFalse(out.stream().anyMatch(l -> l.contains("SET_SLOT")), out.toString());

        // no move since the join: the authenticator reads the code before the chat of a player who never moved is held
        String wrong = String.format("%06d", (Integer.parseInt(code(SECRET)) + 500000) % 1000000);
        // The wrong code is the right one plus 500000 modulo 1000000, zero-padded to six digits,
        // so it always differs; 123456 becomes 623456 and 700001 becomes 200001.
        int mark = mark();
        run("AuthOtto: " + wrong, "AuthOtto: not-a-code");
        await(mark, "[AuthOtto] &cThe code you entered is invalid! Please try again or contact the administration.");
        // Neither the wrong code nor the non-numeric line may unlock, and the short wait gives any
        // late result time to print.
        assertFalse(run("wait 0.3").contains("[AuthOtto] &aYou are now authenticated!"));
        // Still locked, so the break at 0 63 0 fails.
        assertTrue(run("break AuthOtto 0 63 0").contains("[host] AuthOtto could not break AIR at 0 63 0"));
        mark = mark();
        run("AuthOtto: " + code(SECRET));
        await(mark, "[AuthOtto] &aYou are now authenticated!");
    }
}
