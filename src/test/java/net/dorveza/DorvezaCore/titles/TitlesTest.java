/*
 * Drives a running test server through console lines to check the titles component: title, name
 * colour, chat colour and custom title commands, what chat and the tab list then show, and what
 * lands in the SQL tables. Fixture rows are inserted before start() and deleted again by cleanUp,
 * keyed on the test players' uuids, the 'tt' name prefix and the myInstance scope. A listener
 * registered after start records every PlayerChangeTitleEvent into the shared changes list, which
 * tests clear and then inspect. Stored values and events can appear after a command has returned,
 * so awaitRun, awaitSql and awaitChange poll every 250 ms instead of asserting once.
 */
package net.dorveza.DorvezaCore.titles;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.titles.util.PlayerChangeTitleEvent;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class TitlesTest {

    /**
     * Every player the tests use; cleanUp deletes their rows and their Redis name entries, so a
     * fresh run starts from nothing stored for them.
     */
    private static final String[] PLAYERS = {"TitleAnn", "TitleBen", "TitleCat", "TitleDan", "TitleEve", "TitleFay", "TitleGus"};
    /**
     * The quoted, comma-separated uuids for SQL IN clauses, built once by uuids from PLAYERS.
     */
    private static final String UUIDS = uuids(PLAYERS);

    /** What another plugin listening for title changes would get: uuid, title, asynchronous. */
    private static final List<Object[]> changes = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startServer() throws Exception {
        // Cleaning before inserting removes rows left by an aborted earlier run, which would
        // otherwise make the inserts collide or let tests see stale state.
        cleanUp();
        // TitleCat and TitleGus get an active custom suffix before they ever join, so the tests
        // can check that join loads it; the two localization rows under scope myInstance replace
        // messages the custom title tests match word for word.
        sql("INSERT INTO dorveza_titleDefs (titlename, prefix, name, suffix) VALUES ('ttKnight', '&8[&6Knight&8]', '&6', NULL)",
                "INSERT INTO dorveza_rankFormats (groupname, prefix, name, suffix, tag) VALUES ('ttvip', '&a[TT] ', '&a', NULL, '&a[TT] ')",
                "INSERT INTO dorveza_custom_title (uuid, prefix, suffix, timestamp, active) VALUES ('" + uuid("TitleCat") + "', NULL, '\u00a7dOld', 0, TRUE), "
                        + "('" + uuid("TitleGus") + "', NULL, '\u00a7d100%', 0, TRUE)",
                "INSERT INTO dorveza_localization (Identifier, Lang, Scope, Message) VALUES "
                        + "('dorveza.core.customtitle.cancelled', 'en_US', 'myInstance', '&aCancelled, nothing changed.'), "
                        + "('dorveza.core.customtitle.title.confirm-reset', 'en_US', 'myInstance', '&bYou are about to remove your custom title.\\n&eType &6/confirm &eto remove it.')");
        start();
        // Registered only after start(), because it needs the running server's plugin manager and
        // the plugin as its owner.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onChange(PlayerChangeTitleEvent event) {
                // Index 0 is the uuid, 1 the title text and 2 whether the event was asynchronous;
                // the predicates in the tests read these positions.
                changes.add(new Object[]{event.getUuid(), event.getTitle(), event.isAsynchronous()});
            }
        }, DorvezaCorePlugin.getInstance());
    }

    @AfterAll
    static void stopServer() throws Exception {
        // cleanUp runs after stop, so any row written up to shutdown is removed as well.
        stop();
        cleanUp();
    }

    private static void cleanUp() throws Exception {
        // The LIKE 'tt%' pattern covers both ttKnight from the setup and ttsage, which
        // titleReloadReadsNewTitles inserts itself.
        sql("DELETE FROM dorveza_titleDefs WHERE titlename LIKE 'tt%'", "DELETE FROM dorveza_rankFormats WHERE groupname = 'ttvip'",
                "DELETE FROM dorveza_titles WHERE uuid IN (" + UUIDS + ")", "DELETE FROM dorveza_custom_title WHERE uuid IN (" + UUIDS + ")",
                "DELETE FROM dorveza_custom_name_color WHERE uuid IN (" + UUIDS + ")",
                "DELETE FROM dorveza_localization WHERE Identifier IN ('dorveza.core.customtitle.cancelled', 'dorveza.core.customtitle.title.confirm-reset') AND Scope = 'myInstance'");
        try (Jedis jedis = redis()) {
            // Each player's field in the displayNames hash is dropped so a cached display name
            // cannot outlive the run.
            for (String name : PLAYERS) jedis.hdel("displayNames", uuid(name));
        }
    }


    private static String uuids(String... names) {
        StringBuilder in = new StringBuilder();
        // Only the first name is written without a leading comma: for two names the result is
        // 'uuidA', 'uuidB'.
        for (String name : names) in.append(in.length() == 0 ? "'" : ", '").append(uuid(name)).append("'");
        return in.toString();
    }

    /** Joins and moves (players who never moved cannot chat), then waits until the join's names are set. */
    private static void joinAndMove(String name) throws InterruptedException {
        // The move comes before the chat tests, since a player who never moved cannot chat.
        run("join " + name, "move " + name + " 0 70 5");
        // The expected start ends with a quote and '&', so it matches only once the tab entry
        // holds a formatted name, not a bare one.
        awaitRun("tab " + name, "[" + name + "] tab " + name + " \"&");
    }

    /** Runs the console line until one of its printed lines starts with the text (up to the given seconds). */
    private static List<String> awaitRun(String line, String start, int... seconds) throws InterruptedException {
        // Four tries per second, because each try sleeps 250 ms: the default of 10 seconds gives
        // 40 tries, and a call with 70 gives 280.
        for (int i = 0; i < (seconds.length > 0 ? seconds[0] : 10) * 4; i++) {
            List<String> out = run(line);
            if (out.stream().anyMatch(s -> s.startsWith(start))) return out;
            Thread.sleep(250);
        }
        // fail throws, so this return never completes; its generic type only lets it stand where a
        // List is returned.
        return fail("no line starting with " + start + " from: " + line);
    }

    private static String awaitSql(String query, String expected) throws Exception {
        String value = null;
        for (int i = 0; i < 40; i++) {
            try (Connection connection = db(); Statement statement = connection.createStatement()) {
                ResultSet resultSet = statement.executeQuery(query);
                value = resultSet.next() ? resultSet.getString(1) : null;
            }
            // String.valueOf turns a missing row or an SQL NULL into "null", so an expected value
            // of "null" accepts both.
            if (String.valueOf(value).equals(expected)) return value;
            Thread.sleep(250);
        }
        return fail(query + " gave " + value + ", not " + expected);
    }

    private static void awaitChange(Predicate<Object[]> change) throws InterruptedException {
        // Up to 40 tries of 250 ms, about 10 seconds; the final assertTrue checks once more so a
        // timeout fails with a message.
        for (int i = 0; i < 40 && changes.stream().noneMatch(change); i++) Thread.sleep(250);
        assertTrue(changes.stream().anyMatch(change), "no such title change");
    }

    @Test
    void titleListSetRemoveShowsInChatAndFiresTheEvent() throws Exception {
        // TitleAnn starts with no title permissions, so the first list is empty.
        joinAndMove("TitleAnn");
        assertTrue(run("TitleAnn: /title list").contains("[TitleAnn] You haven't purchased any titles yet."));
        // The permission uses the lower-cased title name, although the definition row was inserted
        // as ttKnight.
        run("perm TitleAnn dorveza.title.ttknight");
        List<String> list = run("TitleAnn: /title list");
        assertTrue(list.contains("[TitleAnn] &8- &8ttknight&r: &r&8[&6Knight&8]&r&6&7TitleAnn&r&r"), list.toString());
        assertTrue(list.contains("[TitleAnn] ^ \"ttknight: [Knight]TitleAnn\": click RUN_COMMAND \"/title set ttknight\""));
        // The console has no name of its own, so the list shows the raw {name} placeholder where
        // players see their own name.
        assertTrue(run("console: /title list").contains("[CONSOLE] &7- &8ttknight&r: &8[&6Knight&8]&r&6{name}&r"));

        // Cleared so only the event from the next command counts; it is checked right after the
        // command without waiting, and c[2] false requires it to have been fired synchronously.
        changes.clear();
        // A bare title name after /title works the same as /title set.
        assertTrue(run("TitleAnn: /title ttknight").contains("[TitleAnn] Title set! &8[&6Knight&8]&r&6&7TitleAnn&r&r"));
        // The event carries section-sign colour codes and the {name} placeholder, not the '&'
        // codes the chat lines print.
        assertTrue(changes.stream().anyMatch(c -> c[0].equals(CraftPlayer.offlineUuid("TitleAnn"))
                && "\u00a78[\u00a76Knight\u00a78]\u00a7r\u00a76{name}\u00a7r".equals(c[1]) && c[2].equals(false)));
        assertTrue(run("TitleAnn: hello").contains("[TitleAnn] &f&f&f&f<&8[&6Knight&8]&6&f&f&7TitleAnn&r&f&f> &f&fhello&f&f"));
        awaitSql("SELECT titlename FROM dorveza_titles WHERE uuid = '" + uuid("TitleAnn") + "'", "ttknight");

        assertTrue(run("TitleAnn: /title remove").contains("[TitleAnn] Done!"));
        // A second remove shows that the first really cleared the title.
        assertTrue(run("TitleAnn: /title remove").contains("[TitleAnn] You don't have any title."));
        awaitSql("SELECT titlename FROM dorveza_titles WHERE uuid = '" + uuid("TitleAnn") + "'", "null");
        assertTrue(run("TitleAnn: plain").contains("[TitleAnn] &f&f&f&f<&f&f&7TitleAnn&r&f&f> &f&fplain&f&f"));
    }

    @Test
    void titleErrorsAndSettingAnothersTitle() throws Exception {
        run("join TitleEve", "join TitleFay");
        // An unknown first argument is read as a title name, so the error comes together with the
        // usage line.
        assertTrue(run("TitleEve: /title ttnothing").containsAll(Arrays.asList(
                "[TitleEve] There's no such title.", "[TitleEve] Usage: /title <set|list|remove> [...]")));
        assertTrue(run("TitleEve: /title set ttknight").contains("[TitleEve] You haven't purchased that title yet."));
        // The u: argument targets another player, which needs dorveza.core.titles.set-other on top
        // of owning the title.
        assertTrue(run("TitleEve: /title set ttknight u:TitleFay").contains("[TitleEve] &4You're not allowed to perform this."));
        run("perm TitleEve dorveza.core.titles.set-other", "perm TitleEve dorveza.title.ttknight");
        // With both permissions the lookup of the target is what fails, for a name no one has
        // joined with.
        assertTrue(run("TitleEve: /title set ttknight u:Nobody").contains("[TitleEve] Player not found."));
        assertTrue(run("TitleEve: /title set ttknight u:TitleFay").get(0).startsWith("[TitleEve] Title set! &8[&6Knight&8]&r&6"));
        assertTrue(run("TitleEve: /title remove u:TitleFay").contains("[TitleEve] Done!"));
        assertTrue(run("console: /title").contains("[CONSOLE] Usage: /title <set|list|remove> [...]"));
    }

    @Test
    void nameAndChatColours() throws Exception {
        joinAndMove("TitleBen");
        assertTrue(run("TitleBen: /color").contains("[TitleBen] You haven't purchased any colors yet."));
        // Red and aqua are name colours, bold a modifier; the colour menu below shows only the two
        // colours, and bold appears in the list.
        run("perm TitleBen dorveza.color.red", "perm TitleBen dorveza.color.aqua", "perm TitleBen dorveza.modifier.bold");
        // Each owned colour gets a wool item showing the name in that colour; clicking slot 1
        // therefore picks red.
        assertTrue(run("TitleBen: /color").contains("[TitleBen] opened \"&bColors\" (18): 0=WOOL:3 x1 \"&bTitleBen\", 1=WOOL:14 x1 \"&cTitleBen\""));
        assertTrue(run("click TitleBen 1").contains("[TitleBen] Color set! &cTitleBen&r"));
        assertTrue(run("TitleBen: /color list").contains("[TitleBen] &7- &8bold: &lTitleBen&r"));
        // set accepts a colour and a modifier together, and the new choice replaces red.
        assertTrue(run("TitleBen: /color set aqua bold").contains("[TitleBen] Color set! &b&lTitleBen&r"));
        assertTrue(run("TitleBen: /color purple").contains("[TitleBen] That's not a color."));
        assertTrue(run("TitleBen: /color blue").contains("[TitleBen] You haven't purchased that color yet."));
        assertTrue(run("tab TitleBen").contains("[TitleBen] tab TitleBen \"&b&lTitleBen&r\" nametag \"\" TitleBen \"\""));
        // Colour and modifier are stored in separate columns; the query joins and lower-cases
        // them, so aqua with bold reads "aquabold".
        awaitSql("SELECT LOWER(CONCAT(color, modifier)) FROM dorveza_titles WHERE uuid = '" + uuid("TitleBen") + "' LIMIT 1", "aquabold");

        run("perm TitleBen dorveza.chatcolor.green");
        assertTrue(run("TitleBen: /chatcolor list").contains("[TitleBen] &7- &8green: &aTitleBen&r"));
        assertTrue(run("TitleBen: /chatcolor set red").contains("[TitleBen] You haven't purchased that chat color yet."));
        assertTrue(run("TitleBen: /chatcolor green").contains("[TitleBen] Chat color set! &aThis is what it looks like."));
        // The chat colour applies to the message text, while the name keeps its aqua bold
        // colouring.
        assertTrue(run("TitleBen: in green").contains("[TitleBen] &f&f&f&f<&f&f&b&lTitleBen&r&f&f> &a&f&ain green&f&f"));

        // the chat colour goes whether or not a name colour is set
        assertTrue(run("TitleBen: /color remove").contains("[TitleBen] Done!"));
        assertTrue(run("TitleBen: /chatcolor remove").contains("[TitleBen] Done!"));
        assertTrue(run("TitleBen: /chatcolor remove").contains("[TitleBen] You don't have any chat color."));
        // With both removed, name and message fall back to the plain format seen in
        // titleListSetRemoveShowsInChatAndFiresTheEvent.
        assertTrue(run("TitleBen: plain").contains("[TitleBen] &f&f&f&f<&f&f&7TitleBen&r&f&f> &f&fplain&f&f"));
    }

    @Test
    void titleReloadReadsNewTitles() throws Exception {
        run("join TitleEve", "perm TitleEve dorveza.title.ttsage");
        // Inserted after the server has loaded its titles, so ttsage stays unknown until a reload.
        sql("INSERT INTO dorveza_titleDefs (titlename, prefix) VALUES ('ttsage', '&b[Sage]')");
        assertTrue(run("TitleEve: /title ttsage").contains("[TitleEve] There's no such title."));
        // Only the console may reload here; TitleEve has no permission for it.
        assertTrue(run("TitleEve: /titlereload").contains("[TitleEve] &4You're not allowed to perform this."));
        assertTrue(run("console: /titlereload").contains("[CONSOLE] Done!"));
        assertTrue(run("TitleEve: /title ttsage").get(0).startsWith("[TitleEve] Title set! &b[Sage]&r"));
    }

    @Test
    void customTitleConfirmCooldownBlacklistAndReset() throws Exception {
        // TitleCat joins without any custom title permission, yet the suffix stored in the setup
        // is still loaded.
        joinAndMove("TitleCat");
        // the custom title stored before: loaded at join, the change event comes from the loading thread
        awaitChange(c -> c[0].equals(CraftPlayer.offlineUuid("TitleCat")) && "\u00a7dOld".equals(c[1]) && c[2].equals(true));
        assertTrue(run("TitleCat: /customtitle suffix &dCool").contains("[TitleCat] &4You're not allowed to perform this."));
        run("perm TitleCat dorveza.core.customtitle", "perm TitleCat dorveza.core.customtitle.suffix");
        // Forbidden words and excess length share one message; the visible text MuchTooLongForOne
        // on the next line has 17 letters, past the limit of 13.
        assertTrue(run("TitleCat: /customtitle suffix &cbad ass").contains("[TitleCat] &cThat title is too long (max 13 characters) or contains forbidden language."));
        assertTrue(run("TitleCat: /customtitle suffix &aMuchTooLongForOne").contains("[TitleCat] &cThat title is too long (max 13 characters) or contains forbidden language."));
        // The command only previews; nothing is stored until the player answers.
        assertTrue(run("TitleCat: /customtitle suffix &dCool").contains("[TitleCat] &bYour title will look like this: &r&7TitleCat&r &dCool"));
        // mark and await match only lines printed after this point, since the cancel reply does
        // not come back from run itself.
        int mark = mark();
        // Any chat answer other than /confirm cancels the pending change.
        run("TitleCat: no thanks");
        await(mark, "[TitleCat] &aCancelled, nothing changed.");
        // The same change is proposed again so it can be confirmed this time.
        run("TitleCat: /customtitle suffix &dCool");
        changes.clear();
        assertTrue(run("TitleCat: /confirm").contains("[TitleCat] &aTitle set!"));
        awaitChange(c -> "\u00a7dCool".equals(c[1]));
        assertTrue(run("TitleCat: with suffix").contains("[TitleCat] &f&f&f&f<&f&f&7TitleCat&r&f&f &dCool> &f&dwith suffix&f&f"));
        // CONCAT turns the TRUE active flag into 1, so the stored suffix and flag read as the
        // suffix followed by 1.
        awaitSql("SELECT CONCAT(suffix, active) FROM dorveza_custom_title WHERE uuid = '" + uuid("TitleCat") + "'", "\u00a7dCool1");
        // Editing again is refused for seven days; the pattern accepts both renderings, since the
        // time left may be shown just under or exactly at seven days.
        assertTrue(run("TitleCat: /customtitle suffix &eNew").get(0).matches("\\[TitleCat\\] &cYou can edit your custom title in (6 days, 23 hours, 59 minutes|7 days).*"));

        // The prompt comes from the localization row inserted in startServer.
        assertTrue(run("TitleCat: /customtitle reset").contains("[TitleCat] &bYou are about to remove your custom title."));
        mark = mark();
        run("TitleCat: /confirm");
        await(mark, "[TitleCat] &aTitle set!");
        // Reset keeps the row but sets active to 0.
        awaitSql("SELECT active FROM dorveza_custom_title WHERE uuid = '" + uuid("TitleCat") + "'", "0");
        // The row now being inactive, a reset from the console finds no custom title to remove.
        assertTrue(run("console: /customtitle reset TitleCat").contains("[CONSOLE] &cYou don't have a custom title."));
        assertTrue(run("console: /customtitle reset TitleNobody").contains("[CONSOLE] &cPlayer not found."));
    }

    @Test
    void aSuffixWithAPercentSignShowsInChatAndTheTitleResetPromptIsItsOwn() throws Exception {
        run("perm TitleGus dorveza.core.customtitle", "perm TitleGus dorveza.core.customtitle.suffix");
        joinAndMove("TitleGus");
        // The stored '%' in the suffix must reach the chat line as typed, both in the name part
        // and in the message colour.
        assertTrue(run("TitleGus: full").contains("[TitleGus] &f&f&f&f<&f&f&7TitleGus&r&f&f &d100%> &f&dfull&f&f"));
        // The second half of the localized prompt, after its line break, is printed as a line of
        // its own.
        assertTrue(run("TitleGus: /customtitle reset").contains("[TitleGus] &eType &6/confirm &eto remove it."));
    }

    @Test
    void joinLoadsNamesAndTheSyncAppliesChangesAndCustomNameColour() throws Exception {
        // A stored gold name colour exists before the join, so the tab entry shows it as soon as
        // the names are loaded.
        sql("INSERT INTO dorveza_titles (uuid, titlename, color, modifier, chatcolor) VALUES ('" + uuid("TitleDan") + "', NULL, 'gold', NULL, NULL)");
        run("join TitleDan");
        awaitRun("tab TitleDan", "[TitleDan] tab TitleDan \"&6TitleDan&r\"");

        // The ttvip group brings the rank format inserted in startServer; its prefix reaches the
        // tab only after the timed reload below.
        run("perm TitleDan dorveza.core.customnamecolor", "perm TitleDan dorveza.core.customnamecolor.set", "group TitleDan ttvip");
        // The letters must match the in-game name exactly, including case.
        assertTrue(run("TitleDan: /customnamecolor set &aTitle&bdan").contains("[TitleDan] &cThat name does not match your current IGN. Pay attention to case sensitivity."));
        // Three colour codes exceed the limit of two.
        assertTrue(run("TitleDan: /customnamecolor set &aT&bi&ctleDan").contains("[TitleDan] &cThat name has too many colors. Limit of two."));
        assertTrue(run("TitleDan: /customnamecolor set &aTitle&bDan").contains("[TitleDan] &bYour name will look like this: &r&aTitle&bDan"));
        assertTrue(run("TitleDan: /confirm").contains("[TitleDan] &aName color set!"));
        awaitSql("SELECT CONCAT(name, active) FROM dorveza_custom_name_color WHERE uuid = '" + uuid("TitleDan") + "'", "\u00a7aTitle\u00a7bDan1");
        // Like custom titles, a set name colour cannot be changed again for about seven days.
        assertTrue(run("TitleDan: /customnamecolor set &bTitleDan").get(0).startsWith("[TitleDan] &cYou can edit your custom name color in 6 days"));

        // the timer (every 60 s) reloads titles, ranks and each player's names
        sql("UPDATE dorveza_titles SET color = 'green' WHERE uuid = '" + uuid("TitleDan") + "'");
        // The expected entry holds the ttvip rank prefix and the custom two-colour name, so this
        // also shows the custom name colour taking the place of the stored colour once the reload
        // applies it.
        awaitRun("tab TitleDan", "[TitleDan] tab TitleDan \"&a[TT]  &a&aTitle&bDan&r\"", 70);

        // The console can reset another player's name colour; the reply reuses the set message
        // while the row is deactivated.
        assertTrue(run("console: /customnamecolor reset TitleDan").contains("[CONSOLE] &aName color set!"));
        awaitSql("SELECT active FROM dorveza_custom_name_color WHERE uuid = '" + uuid("TitleDan") + "'", "0");
    }
}
