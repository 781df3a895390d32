/*
 * Seeds the shared tables for the test10 instance, starts one server with many components on plus
 * a borders.yml, and checks each component by its console output. clean() removes the test10 rows
 * before start and after stop. The seeds give zombies a fixed drop of two gold ingots and add a
 * row whose entity type fails to parse. They also give diamond ore 25 experience, limit a radius
 * of zero chunks to two monsters and set the head drop chance to 100. All tests share one server,
 * so players and world changes from one test stay in place for the others.
 */
package net.dorveza.DorvezaCore.custommobdrops;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

/** The smaller components that act on the world: mob drops, heads, the chunk entity limiter, custom experience,
 * dupe, anticheat, playerlag, creative, borders; and the components that only have a name, and tps. */
class WorldJobsTest {

    private static void clean() throws Exception {
        // Each delete is scoped to test10, so other instances' rows in the shared tables are left
        // alone.
        sql("DELETE FROM dorveza_mobdrops WHERE Instance = 'test10'",
                "DELETE FROM dorveza_custom_experience WHERE instance = 'test10'",
                "DELETE FROM dorveza_coresettings WHERE Scope = 'test10'");
    }

    @BeforeAll
    static void startServer() throws Exception {
        clean();
        // The 'dragonn' row names no entity type; the drop test expects the plugin to log that
        // this row's id failed to parse.
        sql("INSERT INTO dorveza_mobdrops (Instance, EntityType, ItemStack, Chance, MinQuantity, MaxQuantity) VALUES "
                        + "('test10', 'zombie', '{\"type\":\"GOLD_INGOT\"}', 1.0, 2, 2), ('test10', 'dragonn', '{\"type\":\"GOLD_INGOT\"}', 1.0, 1, 1)",
                "INSERT INTO dorveza_custom_experience (material, instance, season, expValue) VALUES ('DIAMOND_ORE', 'test10', NULL, 25)",
                "INSERT INTO dorveza_coresettings (Category, Name, Scope, Value) VALUES ('chunkentitylimiter', 'check-monsters', 'test10', 'true'), "
                        + "('chunkentitylimiter', 'monsters-limit', 'test10', '2'), ('chunkentitylimiter', 'chunk-radius', 'test10', '0'), "
                        + "('heads', 'drop-chance', 'test10', '100')");
        // borders.yml sets world's centre to 100, -50 with a diameter of 2000, and also lists a
        // world that does not exist.
        startWith("borders.yml", "borders:\n  world:\n    center:\n      x: 100.0\n      z: -50.0\n    diameter: 2000\n"
                        + "  no_such_world:\n    diameter: 10\n",
                "instance-name", "test10", "components.custommobdrops", true, "components.heads", true,
                "components.chunkentitylimiter", true, "components.dupe", true, "components.anticheat", true,
                "components.playerlag", true, "components.creative", true, "components.borders", true, "components.tps", true,
                "components.labymod", true, "components.poll", true, "components.killfeed", true, "components.skincache", true);
        // Waits for the components that read their settings shortly after start.
        Thread.sleep(1500);
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        clean();
    }

    @Test
    void componentsEnableAndTpsCannotOnJava17() {
        for (String name : new String[] {"labymod", "poll", "killfeed", "skincache", "dupe", "customexperience"})
            assertTrue(printed("[DorvezaCore] Enabled '" + name + "'!"), name);
        // The tps component is expected to fail while enabling, so its enabled line must not
        // appear.
        assertTrue(printed("[DorvezaCore] WARNING: An error occurred while enabling the component 'tps':"));
        assertFalse(printed("[DorvezaCore] Enabled 'tps'!"));
    }

    @Test
    void mobDiesDroppingTheConfiguredItemInsteadOfItsOwn() throws Exception {
        try (Connection connection = db(); Statement statement = connection.createStatement()) {
            ResultSet bad = statement.executeQuery("SELECT Id FROM dorveza_mobdrops WHERE Instance = 'test10' AND EntityType = 'dragonn'");
            assertTrue(bad.next());
            // The failure line carries the row's id, which is read back because the insert did not
            // set it.
            assertTrue(printed("[DorvezaCore] Failed to parse ID " + bad.getInt(1) + "(entitytype)"));
        }
        run("spawn ZOMBIE 40 64 40");
        // The zombie drops its configured two gold ingots instead of its own loot, while the
        // skeleton, which has no row, keeps its arrow.
        assertTrue(run("kill ZOMBIE").contains("[host] ZOMBIE died, dropping GOLD_INGOT x2"));
        run("spawn SKELETON 40 64 40");
        assertTrue(run("kill SKELETON").contains("[host] SKELETON died, dropping ARROW x1"));
    }

    @Test
    void playerKilledByPlayerDropsTheHead() {
        run("join Gus_t10", "join Hal_t10");
        assertTrue(run("kill Hal_t10 Gus_t10").contains("[host] Hal_t10 died, dropping SKULL_ITEM:3 x1 \"&5&lHal_t10\" lore [&7Killed by Gus_t10]"));
        // With no player as killer, no head drops.
        assertTrue(run("kill Hal_t10").contains("[host] Hal_t10 died, dropping nothing"));
        // enable-for-mobs is off: a monster killed by a player drops no head
        run("spawn SKELETON 40 64 40");
        assertTrue(run("kill SKELETON Gus_t10").contains("[host] SKELETON died, dropping ARROW x1"));
    }

    @Test
    void spawnerSpawnsOverTheLimitAreCancelled() {
        assertTrue(run("spawn ZOMBIE 200 64 200 SPAWNER").get(0).startsWith("[host] spawned ZOMBIE"));
        assertTrue(run("spawn ZOMBIE 200 64 200 SPAWNER").get(0).startsWith("[host] spawned ZOMBIE"));
        // With a radius of 0 and a limit of 2, the third spawner zombie in this chunk is
        // cancelled, while a zombie not from a spawner and a spawner cow are still allowed.
        assertEquals("[host] the spawn of ZOMBIE was cancelled", run("spawn ZOMBIE 200 64 200 SPAWNER").get(0));
        assertTrue(run("spawn ZOMBIE 200 64 200").get(0).startsWith("[host] spawned ZOMBIE"));
        assertTrue(run("spawn COW 200 64 200 SPAWNER").get(0).startsWith("[host] spawned COW"));
    }

    @Test
    void brokenBlockDropsItsCustomExperience() {
        run("join Ivy_t10", "setblock 5 64 5 DIAMOND_ORE", "setblock 6 64 5 BEDROCK");
        assertTrue(run("break Ivy_t10 5 64 5").contains("[host] Ivy_t10 broke DIAMOND_ORE at 5 64 5, dropping 25 experience"));
        // Bedrock has no row, so it drops 0 experience.
        assertTrue(run("break Ivy_t10 6 64 5").contains("[host] Ivy_t10 broke BEDROCK at 6 64 5, dropping 0 experience"));
    }

    @Test
    void rightClickRemovesTheChestAndInvseeIsRefusedInSpectator() {
        run("join Jo_t10", "spawn MULE 30 64 30", "give Jo_t10 CHEST");
        List<String> first = run("interact Jo_t10 MULE");
        // The first right-click with a chest makes the mule carry one, and the second takes it off
        // again.
        assertTrue(first.get(0).endsWith(" carries a chest"), first.toString());
        List<String> second = run("interact Jo_t10 MULE");
        assertTrue(second.get(0).endsWith(" carries no chest"), second.toString());

        run("op Jo_t10");
        // Outside spectator, invsee is not refused.
        assertFalse(run("Jo_t10: /invsee Gus_t10").contains("[Jo_t10] &cThat command cannot be performed in Spectator."));
        run("Jo_t10: /gamemode spectator");
        // The refusal covers case variants and the namespaced form of the command.
        for (String invsee : new String[] {"/invsee", "/InvSee", "/essentials:invsee"})
            assertTrue(run("Jo_t10: " + invsee + " Gus_t10").contains("[Jo_t10] &cThat command cannot be performed in Spectator."), invsee);
    }

    @Test
    void movingIntoASolidBlockPutsThePlayerBackAndRepeatsNotify() {
        // (a new player is sent to spawn a tick after joining)
        run("join Kit_t10", "join Lou_t10", "perm Lou_t10 dorveza.core.anticheat.notify", "setblock 2 64 0 BEDROCK", "wait 0.3");
        String warning = "&7[&6Jordan's Anticheat&7] &6Kit_t10 &cseems to be trying to phase. &7(type 1)";
        // Each round steps toward x 2.5, inside the bedrock at x 2, and is put back at 1.5; only
        // the third attempt notifies Lou_t10, and the mover is never notified.
        for (int i = 1; i <= 3; i++) {
            run("move Kit_t10 1." + i + " 64 0.5");
            List<String> moved = run("move Kit_t10 2.5 64 0.5");
            assertTrue(moved.contains("[host] Kit_t10 is at 1.5 64.0 0.5"), moved.toString());
            assertEquals(i == 3, moved.contains("[Lou_t10] " + warning), moved.toString());
            assertFalse(moved.contains("[Kit_t10] " + warning));
        }
        assertTrue(run("move Kit_t10 2.5 64 0.5").contains("[host] Kit_t10 is at 1.5 64.0 0.5"), "put back again");
        run("move Kit_t10 0.5 64 0.5");
        // Moving from 0.5 to 3.5 along x passes through the block and is refused, while moving to
        // 0.5 64 3.5 has no block in the way.
        assertTrue(run("move Kit_t10 3.5 64 0.5").contains("[host] Kit_t10 is at 0.5 64.0 0.5"));
        assertTrue(run("move Kit_t10 0.5 64 3.5").contains("[host] Kit_t10 is at 0.5 64.0 3.5"));
    }

    @Test
    void noLagPlayersAreNotSentPrimedTntOrFallingBlocks() {
        run("join Max_t10", "join Ned_t10");
        assertTrue(run("Max_t10: /nolag on").contains("[Max_t10] &aNo-lag toggled on!"));
        List<String> tnt = run("spawn PRIMED_TNT 3 64 3");
        // With no-lag on, the spawn packet to Max_t10 is cancelled while Ned_t10 still receives
        // it.
        assertTrue(tnt.contains("[host] Play.Server.SPAWN_ENTITY to Max_t10 cancelled"));
        assertTrue(tnt.stream().anyMatch(line -> line.startsWith("[Ned_t10] packet Play.Server.SPAWN_ENTITY")));
        assertTrue(run("spawn FALLING_BLOCK 3 70 3").contains("[host] Play.Server.SPAWN_ENTITY to Max_t10 cancelled"));

        assertTrue(run("Max_t10: /nolag").contains("[Max_t10] &aNo-lag toggled off!"));
        // Once no-lag is toggled off, Max_t10 receives the spawn packet again.
        assertTrue(run("spawn PRIMED_TNT 3 64 3").stream().anyMatch(line -> line.startsWith("[Max_t10] packet Play.Server.SPAWN_ENTITY")));
    }

    @Test
    void endPortalSoundIsNotSent() {
        run("join Ola_t10");
        // Event 1038 is cancelled for the player, while event 1000 is delivered with its data
        // unchanged.
        assertTrue(run("worldevent 1038 0 64 0").contains("[host] Play.Server.WORLD_EVENT to Ola_t10 cancelled"));
        assertTrue(run("worldevent 1000 0 64 0").contains("[Ola_t10] packet Play.Server.WORLD_EVENT integers=[1000, 0] blockPositions=[(0,64,0)]"));
    }

    @Test
    void bordersYmlSetsTheWorldsBorder() {
        // The world border matches borders.yml: centre 100, -50, and the diameter of 2000 as its
        // size.
        assertTrue(run("border world").contains("[host] border of world: center 100.0 -50.0, size 2000.0"));
    }
}
