/*
 * Checks the per-player item filter on its own instance. Players open the filter GUI, add items
 * from their hotbar through the Add Items page, and filtered items stay on the ground when picked
 * up. Each filter is written to the database on quit and read back on join. `filtered` reads the
 * stored materials and `drops` counts dropped item entities. The last test write-locks the table
 * so the filter cannot load, then checks that items added meanwhile are dropped back.
 */
package net.dorveza.DorvezaCore.itemfilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class ItemFilterTest {

    private static final String INSTANCE = "issue8-itemfilter";

    @BeforeAll
    static void startServer() throws Exception {
        sql("DELETE FROM dorveza_item_filters WHERE instance = '" + INSTANCE + "'");
        start("instance-name", INSTANCE);
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        sql("DELETE FROM dorveza_item_filters WHERE instance = '" + INSTANCE + "'");
    }

    @Test
    void filterAddPickupSaveLoadAndRemove() throws Exception {
        run("join FilFlo", "give FilFlo ARROW 10", "give FilFlo COMPASS", "wait 0.5");
        assertTrue(run("FilFlo: /itemfilter").contains("[FilFlo] &4You're not allowed to perform this."));
        // Until this permission is granted the command is refused.
        run("perm FilFlo dorveza.core.item-filter-command");
        assertEquals(Collections.singletonList("[FilFlo] opened \"&b&lFilFlo's Item Filter - Page 1\" (54): 49=BUCKET x1 \"&a&lAdd Items\""),
                run("FilFlo: /itemfilter"));
        assertEquals(Collections.singletonList("[FilFlo] opened \"&b&lAdd Items\" (54): empty"), run("click FilFlo 49"));
        // In a 54-slot GUI, raw slots 81 and 82 are hotbar slots 0 and 1, where the arrows and
        // compass sit. Shift-clicks move them into the Add Items page, and closing it saves them.
        assertEquals(Collections.singletonList("[FilFlo] &aItems added!"), run("click FilFlo 81 shift", "click FilFlo 82 shift", "close FilFlo"));

        // Only 4 of the arrows are dropped, yet all of them stay on the ground. The unfiltered
        // gold is picked up.
        assertEquals(Arrays.asList("[host] FilFlo does not pick up ARROW x4: it stays on the ground",
                "[host] FilFlo picks up GOLD_INGOT x1"), run("pickup FilFlo ARROW 4", "pickup FilFlo GOLD_INGOT"));

        run("quit FilFlo", "wait 1");
        // Checked after quitting because that is when the filter is stored. `filtered` sorts by
        // material.
        assertEquals(Arrays.asList("ARROW", "COMPASS"), filtered("FilFlo"));
        run("join FilFlo", "wait 1");
        assertEquals(Collections.singletonList("[host] FilFlo does not pick up COMPASS x1: it stays on the ground"),
                run("pickup FilFlo COMPASS"));

        // a click on an entry takes it off the filter
        String gui = run("FilFlo: /itemfilter").get(0);
        // Either order is accepted because the GUI's entry order is not fixed.
        assertTrue(gui.contains(": 0=ARROW x1, 1=COMPASS x1, 49=BUCKET") || gui.contains(": 0=COMPASS x1, 1=ARROW x1, 49=BUCKET"), gui);
        // Clicks whichever slot holds ARROW.
        List<String> removed = run("click FilFlo " + (gui.contains("0=ARROW") ? 0 : 1), "wait 0.5");
        assertEquals("[FilFlo] &aItem removed!", removed.get(0));
        assertTrue(removed.get(1).contains(": 0=COMPASS x1, 49=BUCKET"), removed.get(1));
        assertTrue(run("pickup FilFlo ARROW").contains("[host] FilFlo picks up ARROW x1"));
        run("quit FilFlo", "wait 1");
        assertEquals(Collections.singletonList("COMPASS"), filtered("FilFlo"));
    }

    @Test
    void aDamagedSwordIsReadBackWholeAndAnEntryAddedBackStays() throws Exception {
        // Item 200 is the sword's damage value. The stored material is plain DIAMOND_SWORD, yet
        // the damaged sword is still refused after the reload.
        run("join FilGus", "perm FilGus dorveza.core.item-filter-command", "give FilGus DIAMOND_SWORD:200", "give FilGus GOLD_INGOT", "wait 1");
        run("FilGus: /itemfilter", "click FilGus 49", "click FilGus 81 shift", "click FilGus 82 shift", "close FilGus", "quit FilGus", "wait 1");
        run("join FilGus", "wait 1");
        assertEquals(Collections.singletonList("[host] FilGus does not pick up DIAMOND_SWORD:200 x1: it stays on the ground"),
                run("pickup FilGus DIAMOND_SWORD:200"));
        // gold taken off the filter and put back on in the same session is saved
        String gui = run("FilGus: /itemfilter").get(0);
        assertTrue(gui.contains(": 0=DIAMOND_SWORD:200 x1, 1=GOLD_INGOT x1, 49=") || gui.contains(": 0=GOLD_INGOT x1, 1=DIAMOND_SWORD:200 x1, 49="), gui);
        // Removes gold, gives it back and adds it again in one session. It must still be stored
        // after quitting.
        run("click FilGus " + (gui.contains("0=GOLD_INGOT") ? 0 : 1), "wait 0.5", "give FilGus GOLD_INGOT", "FilGus: /itemfilter", "click FilGus 49", "click FilGus 81 shift", "close FilGus");
        run("quit FilGus", "wait 1");
        assertEquals(Arrays.asList("DIAMOND_SWORD", "GOLD_INGOT"), filtered("FilGus"));
    }

    @Test
    void itemsAddedBeforeTheFilterHasLoadedComeBack() throws Exception {
        try (Connection connection = db(); Statement statement = connection.createStatement()) {
            // The write lock, held by this test's connection, blocks the plugin from reading
            // FilHal's filter, so the gold is added before the filter has loaded.
            statement.execute("LOCK TABLES dorveza_item_filters WRITE");
            run("join FilHal", "wait 0.5", "perm FilHal dorveza.core.item-filter-command", "give FilHal GOLD_INGOT 3", "FilHal: /itemfilter", "click FilHal 49", "click FilHal 81 shift");
            String before = run("entities").get(0);
            assertEquals(Collections.singletonList("[FilHal] &aItems added!"), run("close FilHal"));
            String after = run("entities").get(0);
            statement.execute("UNLOCK TABLES");
            // The added gold must come back as exactly one more dropped item entity.
            assertEquals(drops(before) + 1, drops(after), after);
        }
    }

    private static int drops(String entities) {
        // Reads N from "DROPPED_ITEM xN" in the entities output, or 0 when no such entry exists.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("DROPPED_ITEM x(\\d+)").matcher(entities);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    private static List<String> filtered(String name) throws Exception {
        try (Connection connection = db(); PreparedStatement statement = connection.prepareStatement(
                "SELECT material FROM dorveza_item_filters WHERE instance = ? AND uuid = ? ORDER BY material")) {
            statement.setString(1, INSTANCE);
            statement.setString(2, CraftPlayer.offlineUuid(name).toString());
            ResultSet resultSet = statement.executeQuery();
            List<String> materials = new java.util.ArrayList<>();
            while (resultSet.next()) materials.add(resultSet.getString(1));
            return materials;
        }
    }
}
