/*
 * Checks the FAQ component on the faqInstance instance: the question list, single answers, bad
 * input and the one-time chat hint. Setup seeds two questions and a player row for FaqGina only,
 * so FaqFiona is the one still due a hint. `stopServer` stops the server, asserts that FaqFiona's
 * row was written with season none on disable, and deletes the seeded rows even when that
 * assertion fails.
 */
package net.dorveza.DorvezaCore.faq;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class FaqTest {
    /**
     * Offline-mode UUIDs for the joined player names, used to match their rows in the players
     * table.
     */
    private static final String FIONA = CraftPlayer.offlineUuid("FaqFiona").toString();
    private static final String GINA = CraftPlayer.offlineUuid("FaqGina").toString();
    /**
     * The exact hint line expected once for FaqFiona.
     */
    private static final String HINT = "[FaqFiona] &f&c&l? &f&aHave a question? Our &c&l/faq &amight have an answer! &aClick &6&lhere &ato view the faq.";

    @BeforeAll
    static void startServer() throws Exception {
        // The Java `\\n` puts a backslash-n into the SQL literal, which the database reads as a
        // line break. The first answer therefore prints as two lines.
        sql("DELETE FROM dorveza_faq_questions WHERE instance = 'faqInstance'",
                "DELETE FROM dorveza_faq_players WHERE instance = 'faqInstance'",
                "INSERT INTO dorveza_faq_questions (id, instance, question, answer) VALUES "
                        + "(1, 'faqInstance', '&eHow do I claim land?', '&7Use a golden shovel.\\n&7Right-click two corners.'), "
                        + "(2, 'faqInstance', '&eWhere is the shop?', '&7Type /warp shop.')",
                "INSERT INTO dorveza_faq_players (uuid, instance, season) VALUES ('" + GINA + "', 'faqInstance', 'none')");
        start("instance-name", "faqInstance");
        run("join FaqFiona", "join FaqGina", "wait 0.5");
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        try (Connection connection = db();
             ResultSet resultSet = connection.createStatement().executeQuery(
                     "SELECT season FROM dorveza_faq_players WHERE instance = 'faqInstance' AND uuid = '" + FIONA + "'")) {
            assertTrue(resultSet.next(), "the hint is remembered on disable");
            assertEquals("none", resultSet.getString("season"));
        } finally {
            sql("DELETE FROM dorveza_faq_questions WHERE instance = 'faqInstance'",
                    "DELETE FROM dorveza_faq_players WHERE instance = 'faqInstance'");
        }
    }

    @Test
    void listsTheQuestionsAndShowsAnAnswer() {
        List<String> out = run("FaqFiona: /faq");
        assertTrue(out.contains("[FaqFiona] &f#1: &f&eHow do I claim land?"), out.toString());
        assertTrue(out.contains("[FaqFiona] &f#2: &f&eWhere is the shop?"), out.toString());
        assertTrue(out.contains("[FaqFiona] &eIn order to see the answer to a question, click them or type /faq <question number>, example /faq 1."));

        out = run("FaqFiona: /faq 1");
        // The question heads the output and each answer line follows.
        assertEquals("[FaqFiona] &eHow do I claim land?", out.get(0), out.toString());
        assertTrue(out.contains("[FaqFiona] &7Right-click two corners."), out.toString());
    }

    @Test
    void aBadNumberIsRefusedAndAnUnknownOneShowsNothing() {
        assertTrue(run("FaqFiona: /faq one").contains("[FaqFiona] &cPlease enter a valid number. Example: /faq 1"));
        // An unknown question number prints nothing at all.
        assertTrue(run("FaqFiona: /faq 9").isEmpty());
        // The console is refused because the command needs a player.
        assertTrue(run("console: /faq").contains("[CONSOLE] &4Only players are allowed to perform this."));
    }

    @Test
    void theFirstQuestionGetsTheHintOnce() {
        // Two chat lines from FaqFiona must produce one hint between them, and FaqGina's line
        // none.
        List<String> out = run("FaqFiona: how do I get money?", "FaqFiona: where is the spawn?", "FaqGina: what is this?", "wait 0.3");
        assertEquals(1, out.stream().filter(HINT::equals).count(), out.toString());
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[FaqGina]") && l.contains("/faq")), out.toString());
    }
}
