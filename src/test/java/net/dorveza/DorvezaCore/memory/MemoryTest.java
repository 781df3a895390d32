/*
 * Checks that the metadata cleaner drops the entries of entities that are gone and keeps those of
 * online players: two players are tagged, one quits, and the host's metadata dump is compared
 * before and after one cleaner period.
 */
package net.dorveza.DorvezaCore.memory;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class MemoryTest {

    @BeforeAll
    static void startServer() throws Exception {
        start();
    }

    @AfterAll
    static void stopServer() {
        stop();
    }

    private static String metadata(java.util.List<String> out) {
        // Falls back to the whole output, so an assertion message shows what was printed when the
        // metadata line is missing.
        return out.stream().filter(l -> l.startsWith("[host] entity metadata: ")).findFirst().orElse(out.toString());
    }

    /** The cleaner runs every 6000 ticks (five minutes): this test waits for it. */
    @Test
    void theCleanerDropsTheMetadataOfGoneEntities() {
        // Entries are listed as the player's UUID and the key, joined by a colon.
        String max = CraftPlayer.offlineUuid("MemMax") + ":seen";
        String mia = CraftPlayer.offlineUuid("MemMia") + ":seen";
        run("join MemMax", "join MemMia", "metadata MemMax seen", "metadata MemMia seen", "quit MemMax");
        String before = metadata(run("metadata"));
        assertTrue(before.contains(max) && before.contains(mia), before);

        // 303 seconds covers the 300-second cleaner period with three to spare.
        String after = metadata(run("wait 303", "metadata"));
        assertFalse(after.contains(max), after);
        assertTrue(after.contains(mia), after);
    }
}
