/*
 * Starts the server under the instance name i3-gui with a VIP menu seeded in the dorveza_gui
 * tables, then rewrites guis.yml at runtime and reloads it. It checks menus from both sources, the
 * old and the new DynamicGui, and that quitting ends an editor session. Players are scripted
 * through TestServer commands such as join, perm, click, give, item and inv, and the state of an
 * inventory is read from the text lines those commands print.
 */
package net.dorveza.DorvezaCore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.dorveza.DorvezaCore.editor.EditorItemType;
import net.dorveza.DorvezaCore.editor.EditorModule;
import net.dorveza.DorvezaCore.editor.EditorPlayer;
import net.dorveza.DorvezaCore.editor.EditorType;
import net.dorveza.DorvezaCore.guis.GUIsComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

/** The GUIs component (guis.yml and the dorveza_gui* tables), the dynamic GUIs and the editor (issue 3). */
class GuisTest {

    /**
     * Removes every row the setup inserts, by menu name and by item group; it runs before start
     * and after stop.
     */
    private static final String[] CLEANUP = {
            "DELETE FROM dorveza_gui WHERE GuiName = 'i3vip'",
            "DELETE FROM dorveza_gui_button WHERE ItemGroup IN ('i3vipping', 'i3back')",
            "DELETE FROM dorveza_gui_button_position WHERE GuiName = 'i3vip'"};

    /**
     * Buttons are reused by name in each menu's bindings, and binding keys start at 1: binding 1
     * shows in slot 0 and binding 18 in slot 17 of the two-line shop. A conditional button's
     * condition returns the name of another button to show. kits caches for 1 second, so the rank
     * change below only shows after the wait.
     */
    private static final String GUIS_YML = String.join("\n",
            "buttons:",
            "  shop: {action-id: open-gui i3shop, item: {==: org.bukkit.inventory.ItemStack, type: GOLD_INGOT,",
            "    meta: {==: ItemMeta, meta-type: UNSPECIFIC, display-name: \"\u00a7aShop\"}}}",
            "  ping: {action-id: execute-player ping, item: {==: org.bukkit.inventory.ItemStack, type: COMPASS}}",
            "  announce: {action-id: execute-console broadcast %player% visits the shop,",
            "    item: {==: org.bukkit.inventory.ItemStack, type: PAPER}}",
            "  back: {action-id: back, item: {==: org.bukkit.inventory.ItemStack, type: ARROW}}",
            "  vip: {action-id: open-gui i3vip, item: {==: org.bukkit.inventory.ItemStack, type: CHEST}}",
            "conditional-buttons:",
            "  rank: {action-id: open-gui i3vip, condition: i3rank}",
            "menus:",
            "  kits: {title: '&9Main menu', lines: 1, cache-time: 1, bindings: {1: shop, 2: ping, 3: rank}}",
            "  i3shop: {title: '&aShop', lines: 2, bindings: {1: announce, 18: back}}", "");

    @BeforeAll
    static void startServer() throws Exception {
        sql(CLEANUP);
        // Positions count X and Y from 1, so (1,1) becomes slot 0 and (9,1) slot 8. The position
        // whose item group is i3none matches no button, so slot 4 stays empty. i3vipping is global
        // while its position is scoped to i3-gui, and the position of i3back has a NULL instance,
        // yet both show.
        sql("INSERT INTO dorveza_gui (GuiName, InventoryName, InventoryRows, InventoryOpenMessage, Instance) "
                        + "VALUES ('i3vip', '&6VIP menu', 1, '&7Welcome, VIP', 'i3-gui')",
                "INSERT INTO dorveza_gui_button (ItemGroup, Item, ItemName, ItemAction, ItemActionValue, ItemActionPermission, Instance) "
                        + "VALUES ('i3vipping', 'DIAMOND_SWORD', '&bVIP ping', 'execute-player', 'ping', 'dorveza.i3.vip', 'global'), "
                        + "('i3back', 'ARROW', '&cBack', 'back', NULL, NULL, 'i3-gui')",
                "INSERT INTO dorveza_gui_button_position (GuiName, PositionX, PositionY, ItemGroup, Instance) "
                        + "VALUES ('i3vip', 1, 1, 'i3vipping', 'i3-gui'), ('i3vip', 9, 1, 'i3back', NULL), ('i3vip', 5, 1, 'i3none', 'i3-gui')");
        // The instance name i3-gui matches the Instance column of the seeded rows.
        start("instance-name", "i3-gui");
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        sql(CLEANUP);
    }

    private static void sync(Runnable job) {
        ((CraftServer) Bukkit.getServer()).getCraftScheduler().callSync(job);
    }

    @Test
    void menusFromGuisYmlAndTheTables() throws Exception {
        File file = new File("run/plugins/DorvezaCore/guis.yml");
        // Before the rewrite, the default guis.yml has a menus section.
        assertNotNull(YamlConfiguration.loadConfiguration(file).getConfigurationSection("menus"));
        Files.write(file.toPath(), GUIS_YML.getBytes(StandardCharsets.UTF_8));
        // a component registers the condition of a conditional button
        GUIsComponent.registerCondition("i3rank", player -> player.hasPermission("dorveza.i3.rank") ? "vip" : "back");
        run("join I3Gus", "join I3Admin", "op I3Admin", "perm I3Gus dorveza.core.kit.list");
        // The player without op is refused the reload, while the op gets it.
        assertTrue(run("I3Gus: /guis-reload").contains("[I3Gus] &4You're not allowed to perform this."));
        assertTrue(run("I3Admin: /guis-reload").contains("[I3Admin] &bDone!"));
        Thread.sleep(500);

        int mark = mark();
        run("I3Gus: /kits");
        // Slot 2 holds the arrow because the condition returns back while the rank permission is
        // missing.
        await(mark, "[I3Gus] opened \"&9Main menu\" (9): 0=GOLD_INGOT x1 \"&aShop\", 1=COMPASS x1, 2=ARROW x1");
        mark = mark();
        run("click I3Gus 0");
        await(mark, "[I3Gus] opened \"&aShop\" (18): 0=PAPER x1, 17=ARROW x1");
        // nothing was taken out: no item on the cursor, none in the inventory
        assertEquals(2, run("inv I3Gus").size());
        mark = mark();
        // Slot 17 is the back button, which returns to the menu opened before.
        run("click I3Gus 17");
        await(mark, "[I3Gus] opened \"&9Main menu\" (9): 0=GOLD_INGOT x1 \"&aShop\", 1=COMPASS x1, 2=ARROW x1");
        // execute-player runs ping as the clicking player.
        assertTrue(run("click I3Gus 1").contains("[I3Gus] &aI3Gus's ping: 0ms"));

        mark = mark();
        run("I3Gus: /kits");
        await(mark, "[I3Gus] opened \"&9Main menu\" (9): 0=GOLD_INGOT x1 \"&aShop\", 1=COMPASS x1, 2=ARROW x1");
        mark = mark();
        run("click I3Gus 0");
        await(mark, "[I3Gus] opened \"&aShop\" (18): 0=PAPER x1, 17=ARROW x1");
        // execute-console puts the clicker's name in place of %player% before the broadcast.
        assertTrue(run("click I3Gus 0").stream().anyMatch(line -> line.startsWith("[I3Gus]") && line.contains("I3Gus visits the shop")));

        // the menu's cache time (1 second) over, the conditional button shows the button for the player's rank
        run("perm I3Gus dorveza.i3.rank", "wait 1.5");
        mark = mark();
        run("I3Gus: /kits");
        await(mark, "[I3Gus] opened \"&9Main menu\" (9): 0=GOLD_INGOT x1 \"&aShop\", 1=COMPASS x1, 2=CHEST x1");
        mark = mark();
        run("click I3Gus 2");
        // open-gui i3vip opens the menu defined in the tables, and its open message is printed as
        // well.
        await(mark, "[I3Gus] opened \"&6VIP menu\" (9): 0=DIAMOND_SWORD x1 \"&bVIP ping\", 8=ARROW x1 \"&cBack\"");
        assertTrue(printed("[I3Gus] &7Welcome, VIP"));
        run("give I3Gus PAPER");
        // Without dorveza.i3.vip the sword click is refused. A shift-click on slot 36, which is
        // past the 9 menu slots and the 27 main slots and so is hotbar slot 0 holding the paper,
        // moves nothing: the paper stays put and the menu is unchanged.
        List<String> refused = run("click I3Gus 0", "click I3Gus 36 shift", "inv I3Gus");
        assertTrue(refused.contains("[I3Gus] &cYou're not allowed to perform this!"));
        assertTrue(refused.contains("[I3Gus] inventory \"Player\" (41): 0=PAPER x1 held 0"));
        assertTrue(refused.contains("[I3Gus] open \"&6VIP menu\" (9): 0=DIAMOND_SWORD x1 \"&bVIP ping\", 8=ARROW x1 \"&cBack\""));
        run("perm I3Gus dorveza.i3.vip");
        // Once dorveza.i3.vip is granted, the same click runs ping.
        assertTrue(run("click I3Gus 0").contains("[I3Gus] &aI3Gus's ping: 0ms"));

        // a guis.yml that does not parse is left as it is
        Files.write(file.toPath(), (GUIS_YML + "broken: [").getBytes(StandardCharsets.UTF_8));
        assertTrue(run("I3Admin: /guis-reload").contains("[I3Admin] &bDone!"));
        // The reload still reports Done, and the broken file is not overwritten.
        assertEquals(GUIS_YML + "broken: [", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void dynamicGuisReachTheirHandlers() {
        run("join I3Dyn", "wait 0.3"); // (new players are sent to spawn a tick after joining)
        Player player = Bukkit.getPlayer("I3Dyn");
        // Old DynamicGui: paper in slot 0 and then nine wools, which leaves one wool with no free
        // slot in the row of 9.
        net.dorveza.DorvezaCore.guis.dynamic.DynamicGui old = new net.dorveza.DorvezaCore.guis.dynamic.DynamicGui("Old", 1);
        old.setItemInteraction(0, new ItemStack(Material.PAPER), (p, item) -> p.sendMessage("old " + item.getType()));
        for (int i = 0; i < 9; i++) old.addItem(new ItemStack(Material.WOOL)); // one more than fits
        sync(() -> old.open(player));
        assertTrue(run("click I3Dyn 0").contains("[I3Dyn] old PAPER"));
        // Slot 9 is just past the one row; nothing is printed because this GUI has no handler for
        // the player's own inventory.
        assertEquals(0, run("click I3Dyn 9").size());

        net.dorveza.DorvezaCore.guis.dynamicnew.DynamicGui gui = new net.dorveza.DorvezaCore.guis.dynamicnew.DynamicGui("New", 1);
        gui.setItemInteraction(0, new ItemStack(Material.PAPER), (p, event) -> p.sendMessage("new slot " + event.getSlot()));
        gui.setPlayerInventoryInteraction((p, event) -> p.sendMessage("new own inventory"));
        gui.setCloseInteraction((p, event) -> p.sendMessage("new closed"));
        // A supplier that returns null still takes slot 1, so the next wool added lands in slot 2.
        gui.addItem(p -> null); // slot 1 stays empty
        sync(() -> gui.open(player));
        // Added after opening; the item command shows that the open view already holds it.
        sync(() -> gui.addItem(new ItemStack(Material.WOOL)));
        assertTrue(run("item I3Dyn 2").get(0).contains("slot 2 WOOL"));
        for (int i = 0; i < 7; i++) gui.addItem(new ItemStack(Material.WOOL)); // one more than fits
        // Opened again after the refill.
        sync(() -> gui.open(player));
        assertTrue(run("click I3Dyn 0").contains("[I3Dyn] new slot 0"));
        assertTrue(run("click I3Dyn 9").contains("[I3Dyn] new own inventory"));
        assertTrue(run("close I3Dyn").contains("[I3Dyn] new closed"));
    }

    @Test
    void aQuitEndsEditing() throws Exception {
        Names names = new Names();
        run("join I3Eve", "wait 0.3");
        sync(() -> names.open(Bukkit.getPlayer("I3Eve"), 1));
        int mark = mark();
        // Slot 44 is the last of the 45 editor slots and holds the create sign, and clicking it
        // starts the run of the type name.
        run("click I3Eve 44");
        await(mark, "[I3Eve] Type a name");
        // while the player edits, the module does not open; the quit ends the editing
        sync(() -> names.open(Bukkit.getPlayer("I3Eve"), 1));
        // open none: the second open was refused while the player was editing.
        assertTrue(run("inv I3Eve").contains("[I3Eve] open none"));
        run("quit I3Eve", "join I3Eve", "wait 0.3");
        sync(() -> names.open(Bukkit.getPlayer("I3Eve"), 1));
        assertTrue(run("inv I3Eve").contains("[I3Eve] open \"Names\" (45): 44=SIGN x1 \"&aCreate\""));
    }

    /**
     * Minimal editor module with a single type, name, whose run only sends a prompt; both complete
     * methods do nothing useful, because the test needs only the editing state.
     */
    static class Names extends EditorModule<EditorItemType> {
        Names() {
            super("names", "Names", new ArrayList<>());
            addType(editor -> new EditorType<String>("name", editor, null) {
                @Override
                protected void run(Player player, Consumer<EditorType> onFinish) {
                    player.sendMessage("Type a name");
                }

                @Override
                public void complete() {
                }
            });
        }

        @Override
        public EditorItemType complete(Player player, EditorPlayer player1) {
            return null;
        }
    }
}
