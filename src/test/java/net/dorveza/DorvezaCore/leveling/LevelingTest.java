/*
 * Runs the leveling component on a live test server backed by the real database and Redis, and
 * checks its XP command, level rewards, chat level tag, profile GUI and achievement GUIs. Setup
 * seeds a level-5 reward, one balance achievement, a one-button 'Servers' menu and two stored
 * players, then joins LvlAda and LvlBo. Every test shares that one server and those rows, so XP
 * and balances given in one test carry into the next. Tests send actions through TestServer.run
 * and check printed lines with mark and await, or poll tables with awaitValue. cleanUp runs before
 * start and after stop, so rows left by an aborted run cannot collide with the inserts.
 */
package net.dorveza.DorvezaCore.leveling;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import net.dorveza.DorvezaCore.leveling.achievements.Achievement;
import net.dorveza.DorvezaCore.leveling.achievements.CoreAchievementEvent;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class LevelingTest {

    /**
     * UUID strings of the test players, built from the same names the tests join or seed, so SQL
     * rows and printed purchase lines can be matched against them.
     */
    private static final String ADA = CraftPlayer.offlineUuid("LvlAda").toString();
    private static final String CY = CraftPlayer.offlineUuid("LvlCy").toString();
    private static final String EVE = CraftPlayer.offlineUuid("LvlEve").toString();

    @BeforeAll
    static void startServer() throws Exception {
        cleanUp();
        // The level-5 command and the achievement's command each print a "Recorded purchase" line
        // with %uuid% and %player% filled in, and the tests await those lines. The achievement
        // needs a balance of 1000 and pays 50 XP and 25 coins. LvlCy starts at 40 XP, level 2 and
        // 7 coins, and LvlEve starts at level 3.
        sql("INSERT INTO dorveza_levels (Level, Rewards) VALUES (5, '{\"commands\": [\"addpurchase %uuid% level-5 reward for %player%\"]}')",
                "INSERT INTO dorveza_achievements (Handle, Instance, DisplayName, Type, Params, Rewards, GUIItem, GUIPosition) VALUES "
                        + "('lvltest_rich', NULL, '&6Rich', 'balance', '{\"balance\": 1000}', '{\"xp\": 50, \"coins\": 25, \"commands\": [\"addpurchase %uuid% lvltest_rich\"]}', "
                        + "'{\"type\": \"GOLD_INGOT\", \"meta\": {\"meta-type\": \"UNSPECIFIC\", \"display-name\": \"Rich\", \"lore\": [\"Have 1000 coins\"]}}', 1)",
                "INSERT INTO dorveza_gui (GuiName, InventoryName, InventoryRows) VALUES ('Servers', '&8Servers', 1)",
                "INSERT INTO dorveza_gui_button (ItemGroup, Item, ItemName, ItemAction, ItemActionValue) VALUES ('lvltest-hub', 'COMPASS', '&aHub', 'server', 'lvltesthub')",
                "INSERT INTO dorveza_gui_button_position (GuiName, PositionX, PositionY, ItemGroup) VALUES ('Servers', 1, 1, 'lvltest-hub')",
                "INSERT INTO dorveza_players (UUID, PlayerName, Experience, Level, Coins) VALUES ('" + CY + "', 'LvlCy', 40, 2, 7), ('" + EVE + "', 'LvlEve', 100, 3, 0)");
        try (Jedis jedis = redis()) {
            // LvlCy never joins, so this entry under the lower-cased name is what puts LvlCy's
            // UUID in the shared name cache for the netxp and profile tests that name LvlCy.
            jedis.hset("uuidCache", "lvlcy", CY);
        }
        // Only leveling is switched on, and only LvlBo gets the netxp permission, so LvlAda serves
        // as the player without it.
        start("components.leveling", true);
        // the wait lets BalanceListener's timer see the players' first balances
        run("join LvlAda", "join LvlBo", "perm LvlBo dorveza.leveling.netxp true", "wait 1.5");
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        assertTrue(printed("[DorvezaCore] Disabled 'leveling'!"));
        cleanUp();
    }

    private static void cleanUp() throws Exception {
        // Each delete is narrowed to what this class creates: the seeded level, handle and item
        // group, every name starting with Lvl (which also covers the players that joined), and
        // LvlAda's purchase records.
        sql("DELETE FROM dorveza_levels WHERE Level = 5",
                "DELETE FROM dorveza_achievements WHERE Handle = 'lvltest_rich'",
                "DELETE FROM dorveza_player_achievements WHERE AchievementHandle = 'lvltest_rich'",
                "DELETE FROM dorveza_gui WHERE GuiName = 'Servers'",
                "DELETE FROM dorveza_gui_button WHERE ItemGroup = 'lvltest-hub'",
                "DELETE FROM dorveza_gui_button_position WHERE GuiName = 'Servers'",
                "DELETE FROM dorveza_players WHERE PlayerName LIKE 'Lvl%'",
                "DELETE FROM dorveza_PurchaseHistory WHERE UUID = '" + ADA + "'");
        try (Jedis jedis = redis()) {
            jedis.hdel("uuidCache", "lvlcy");
        }
    }

    /** Waits up to ten seconds for the first column of the query's first row to be the value. */
    private static void awaitValue(String query, String value) throws Exception {
        // last keeps the latest read so the failure message can show what the query gave instead.
        String last = null;
        // Makes up to 100 reads 100 ms apart, with a fresh connection for each read.
        for (int i = 0; i < 100; i++) {
            try (Connection connection = db(); Statement statement = connection.createStatement()) {
                ResultSet resultSet = statement.executeQuery(query);
                // An empty result gives null, which never equals value, so a row that does not
                // exist yet just keeps the loop waiting.
                last = resultSet.next() ? resultSet.getString(1) : null;
            }
            if (value.equals(last)) return;
            Thread.sleep(100);
        }
        fail(query + " gave " + last + ", not " + value);
    }

    /** The line the host prints when the viewer opens the profile GUI of the player. */
    private static String profileOpened(String viewer, String player) {
        // The profile GUI has 27 slots, which is three rows of nine.
        StringBuilder line = new StringBuilder("[" + viewer + "] opened \"Profile: &b" + player + "\" (27):");
        for (int slot = 0; slot < 27; slot++) {
            // Slots 11, 13 and 15 hold the achievements, profile and placeholder items, and every
            // other slot is a glass pane with a blank name.
            String item = slot == 11 ? "GOLD_INGOT x1 \"&6&lAchievements\"" : slot == 13 ? "SKULL_ITEM:3 x1 \"&5&lProfile\""
                    : slot == 15 ? "BEDROCK x1 \"&7Coming soon...\"" : "STAINED_GLASS_PANE x1 \" \"";
            // Slot 0 follows the colon with a space and later slots follow a comma, giving "(27):
            // 0=..., 1=..., ...".
            line.append(slot == 0 ? " " : ", ").append(slot).append('=').append(item);
        }
        return line.toString();
    }

    @Test
    void netxpChangesStoredExperience() throws Exception {
        // One mark serves the whole test: each await searches from it onward, and each expected
        // reply differs, so an earlier line cannot satisfy a later await.
        int mark = mark();
        // The g, take, s and b forms act as give, take, set and bal, and waiting for each reply
        // keeps the changes in order.
        run("LvlBo: /netxp g LvlCy 20");
        await(mark, "[LvlBo] Done!");
        // The seeded 40 plus the 20 given makes 60 in the table.
        awaitValue("SELECT Experience FROM dorveza_players WHERE UUID = '" + CY + "'", "60");
        run("LvlBo: /netxp take LvlCy 10");
        await(mark, "[LvlBo] done");
        run("LvlBo: /netxp s LvlCy 75");
        await(mark, "[LvlBo] &aExperience set!");
        // 60 minus 10 is 50, then set overwrites it with 75, which bal reports.
        run("LvlBo: /netxp b LvlCy");
        await(mark, "[LvlBo] &bLvlCy &7has &a75 &7experience.");
        // Level now reads 3 where the seed had 2 at 40 XP, so changing experience also rewrites
        // the stored level, while Coins stays at the seeded 7.
        awaitValue("SELECT CONCAT(Experience, ' ', Level, ' ', Coins) FROM dorveza_players WHERE UUID = '" + CY + "'", "75 3 7");
    }

    @Test
    void netxpRefusesBadInput() throws Exception {
        // LvlAda lacks the netxp permission, and give without a target gets the usage line; both
        // replies arrive in run's own result.
        assertTrue(run("LvlAda: /netxp give LvlAda 10").contains("[LvlAda] &cI'm sorry, but you do not have permission to perform this command."));
        assertTrue(run("LvlBo: /netxp give").contains("[LvlBo] &cUsage: /netxp <give|take|set|bal> <player> [amount]"));
        // The remaining replies are awaited from a mark, since they may print after run returns.
        int mark = mark();
        run("LvlBo: /netxp give LvlCy ten");
        await(mark, "[LvlBo] &cThat's not a valid number.");
        run("LvlBo: /netxp give LvlNobody 10");
        await(mark, "[LvlBo] &cFailed to load data for that player.");
        run("LvlBo: /netxp set LvlCy");
        await(mark, "[LvlBo] &cPlease give an amount.");
    }

    @Test
    void levelUpPlaysSoundBroadcastsAndRunsRewards() throws Exception {
        int mark = mark();
        // 230 XP from the console carries LvlAda to level 5, the level that has a seeded reward.
        run("console: /netxp give LvlAda 230");
        await(mark, "[LvlAda] sound ENTITY_PLAYER_LEVELUP");
        awaitMatching(mark, "\\[Broadcast\\] &b.*LvlAda.* &7has reached level &a5&7!");
        // This is the level-5 command with LvlAda's UUID and name filled in.
        await(mark, "[CONSOLE] Recorded purchase 'level-5 reward for LvlAda' for " + ADA);
    }

    @Test
    void loginLoadsDataQuitDropsItChatShowsLevel() throws Exception {
        // LvlEve is seeded at level 3, which the chat line must show in brackets before the name.
        run("join LvlEve", "move LvlEve 0 1 0");
        assertTrue(run("LvlEve: hi").stream().anyMatch(line -> line.matches("\\[LvlEve\\] .*\\[3\\].*LvlEve.*> .*hi.*")));
        run("quit LvlEve");
        // The table changes only while LvlEve is offline, so [7] after rejoining shows the level
        // is read again at login rather than kept from the earlier session.
        sql("UPDATE dorveza_players SET Level = 7 WHERE UUID = '" + EVE + "'");
        run("join LvlEve", "move LvlEve 0 1 0");
        assertTrue(run("LvlEve: hi").stream().anyMatch(line -> line.matches("\\[LvlEve\\] .*\\[7\\].*LvlEve.*> .*hi.*")));
    }

    @Test
    void profileShowsGroupLevelAndXpToNext() throws Exception {
        int mark = mark();
        run("LvlBo: /profile LvlCy");
        await(mark, profileOpened("LvlBo", "LvlCy"));
        String lore = run("item LvlBo 13").get(0);
        // Only the start of the level is matched, because LvlCy's XP depends on what earlier tests
        // did.
        assertTrue(lore.contains("lore [&fRank: &7Default, &fLevel: &a"), lore);
        assertTrue(lore.contains("&fXP to next level: &a"), lore);
        // After the group change and a fresh /profile the rank must read vip. The mark below is
        // taken only after these actions, so the later await sees only later lines.
        run("group LvlBo vip", "close LvlBo", "LvlBo: /profile");
        mark = mark();
        // The reopened profile is not awaited, so a fixed pause gives it time to fill before slot
        // 13 is read.
        Thread.sleep(500);
        // LvlBo has never been given experience, so level, XP to next level and achievements
        // unlocked all read 0.
        assertTrue(run("item LvlBo 13").get(0).contains("lore [&fRank: vip, &fLevel: &a0, &fXP to next level: &a0, &fAchievements unlocked: &60"));
        run("close LvlBo", "LvlBo: /profile LvlNobody");
        await(mark, "[LvlBo] &cPlayer not found.");
    }

    @Test
    void balanceCompletesAchievementOnceAndTheGuisShowIt() throws Exception {
        int mark = mark();
        run("LvlAda: /profile");
        await(mark, profileOpened("LvlAda", "LvlAda"));
        // Before the events below, LvlAda's achievements item counts 0 completed.
        assertTrue(run("item LvlAda 11", "close LvlAda").get(0).contains("&fCompleted: 0]"));
        // balance events close together: the achievement is redeemed once
        ((CraftServer) Bukkit.getServer()).getCraftScheduler().callSync(() -> {
            // Four balance events are fired back to back from one scheduler task. The anonymous
            // matcher accepts any achievement it is asked about, so each event on its own would
            // complete lvltest_rich.
            for (int i = 0; i < 4; i++) Bukkit.getPluginManager().callEvent(new CoreAchievementEvent(Bukkit.getPlayer("LvlAda"), "balance") {
                @Override
                public boolean matcher(Achievement achievement) {
                    return true;
                }
            });
        });
        // A balance of 1500 is above the 1000 the achievement asks for, so the balance timer from
        // setup also has cause to complete it.
        run("money LvlAda 1500");
        awaitMatching(mark, "\\[LvlAda\\] &a.*LvlAda.* completed the achievement &f&6Rich&a!");
        await(mark, "[CONSOLE] Recorded purchase 'lvltest_rich' for " + ADA);
        // 25 is the achievement's coin reward, given to a player who had no coins.
        awaitValue("SELECT Coins FROM dorveza_players WHERE UUID = '" + ADA + "'", "25");
        // A single row is expected in spite of the five triggers.
        awaitValue("SELECT COUNT(*) FROM dorveza_player_achievements WHERE UUID = '" + ADA + "' AND AchievementHandle = 'lvltest_rich'", "1");

        // A new balance after completion must not complete the achievement again: after a 2.5
        // second pause, exactly one completion line exists since the mark and one achievement row
        // remains.
        run("money LvlAda 100");
        Thread.sleep(2500);
        assertEquals(1, since(mark).stream().filter(line -> line.contains("completed the achievement")).count());
        awaitValue("SELECT COUNT(*) FROM dorveza_player_achievements WHERE UUID = '" + ADA + "'", "1");

        mark = mark();
        run("LvlAda: /profile");
        await(mark, profileOpened("LvlAda", "LvlAda"));
        assertTrue(run("item LvlAda 11", "close LvlAda").get(0).contains("&fCompleted: 1]"));

        // LvlBo, who never completed the achievement, and LvlAda see the same menus and differ
        // only in the item's lore and enchantments.
        for (String name : new String[] {"LvlBo", "LvlAda"}) {
            mark = mark();
            run(name + ": /achievements");
            // /achievements first opens the seeded one-row 'Servers' menu, and a click on its slot
            // 0 then opens the achievements menu with the Rich item in slot 0.
            await(mark, "[" + name + "] opened \"&8Servers\" (9): 0=COMPASS x1 \"&aHub\"");
            run("click " + name + " 0");
            await(mark, "[" + name + "] opened \"&b&lAchievements\" (9): 0=GOLD_INGOT x1 \"Rich\"");
        }
        // LvlBo's item keeps only the configured lore.
        assertTrue(run("item LvlBo 0").get(0).endsWith("lore [Have 1000 coins] enchantments []"));
        // LvlAda's copy gains a blank line, a COMPLETED line and DURABILITY at level 1.
        assertTrue(run("item LvlAda 0").get(0).endsWith("lore [Have 1000 coins, , &a&lCOMPLETED!] enchantments [DURABILITY=1]"));
    }
}
