/*
 * Starts a test server for the utility component under its own instance name and checks its
 * commands, kits, spawn, movement rules, packet handling and a few helper classes by sending
 * console lines and matching the lines printed back. Setting, GUI, kit and duel rows are scoped to
 * that instance or to the U4 player names, so cleanUp can delete exactly what the class wrote,
 * both before the start and after the stop. Every host output line is also copied into the shared
 * lines list, which lets awaitPart and eventually find output that arrives after run() has
 * returned. Most tests reuse U4Ann, who joins and is made operator once in startServer, and
 * several depend on settings inserted there, such as the spawn warmup and cooldown, the starter
 * kit and the pearl distance.
 */
package net.dorveza.DorvezaCore.utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.dorveza.DorvezaCore.utility.command.DorvezaSubCommand;
import net.dorveza.DorvezaCore.utility.command.InventoryUtil;
import net.dorveza.DorvezaCore.utility.listener.InputListener;
import net.dorveza.DorvezaCore.utility.scoreboard.ScoreboardManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.HostOutput;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Item;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

/** The utility component's jobs on an instance named hub-util4test (its settings, GUI and duel rows are its own). */
class UtilityTest {

    /**
     * Scopes all settings, GUI and kit rows and the Redis kit usage keys, so a shared database is
     * not disturbed by this class.
     */
    private static final String I = "hub-util4test";
    /**
     * Filled from HostOutput listeners, so it holds all output since startup, including what run()
     * did not return.
     */
    private static final List<String> lines = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startServer() throws Exception {
        cleanUp();
        // A 1 second spawn warmup and 3 second cooldown, starter kit u4start, pearl distance 5,
        // end portals closed to entities and a periodic flight check; the tests below rely on each
        // of these.
        sql("INSERT INTO dorveza_coresettings (Category, Name, Scope, Value) VALUES ('spawn','teleport-warmup','" + I + "','1'),"
                        + "('spawn','teleport-cooldown','" + I + "','3'),('misc','spawn-title','" + I + "','&6Hi'),"
                        + "('misc','spawn-subtitle','" + I + "','&7there'),('core','starter-kit','" + I + "','u4start'),"
                        + "('core','enderpearl-distance','" + I + "','5'),('core','allow-entities-through-end-portals','" + I + "','false'),"
                        + "('core','periodic-flight-check','" + I + "','true')",
                "INSERT INTO dorveza_gui (GuiName, InventoryName, InventoryRows, Instance) VALUES ('kits','&8U4 Kits',1,'" + I + "')",
                "INSERT INTO dorveza_gui_button (ItemGroup, Item, ItemName, ItemAction, ItemActionValue, Instance) VALUES "
                        + "('u4-kit','DIAMOND_SWORD','&bU4 %is-available-u4kit%','execute-player','kit u4kit','" + I + "')",
                "INSERT INTO dorveza_gui_button_position (GuiName, PositionX, PositionY, ItemGroup, Instance) VALUES ('kits',1,1,'u4-kit','" + I + "')",
                "INSERT INTO dorveza_duels_history (ArenaName, KitName, SenderUUID, SenderName, SenderInventory, ReceiverUUID, "
                        + "ReceiverName, ReceiverInventory, Winner) VALUES ('a','k','" + uuid("U4Wes") + "','U4Wes','{}','"
                        + uuid("U4Xia") + "','U4Xia','{}',1)");
        // Added before the start, so output printed during startup is captured too.
        HostOutput.LISTENERS.add(lines::add);
        // The titles and displays components are switched off, so chat and name tags come only
        // from what this class registers.
        startWith("kits.json", "{}", "instance-name", I, "fix-cost", 50, "breakable-end-frames", true, "components.titles", false,
                "components.displays", false);
        // U4Ann becomes the operator most tests use to run privileged commands; the short wait
        // lets the join settle first.
        run("join U4Ann", "op U4Ann", "wait 0.3");
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        cleanUp();
    }

    private static void cleanUp() throws Exception {
        // Duel history has no instance column, so it is deleted by sender name, and players by
        // their U4 name prefix.
        sql("DELETE FROM dorveza_coresettings WHERE Scope = '" + I + "'", "DELETE FROM dorveza_gui WHERE Instance = '" + I + "'",
                "DELETE FROM dorveza_gui_button WHERE Instance = '" + I + "'",
                "DELETE FROM dorveza_gui_button_position WHERE Instance = '" + I + "'",
                "DELETE FROM dorveza_kits WHERE instance = '" + I + "'", "DELETE FROM dorveza_duels_history WHERE SenderName = 'U4Wes'",
                "DELETE FROM dorveza_players WHERE PlayerName LIKE 'U4%'");
        try (Jedis jedis = redis()) {
            // KEYS finds every kit usage hash of this instance, whatever the kit name.
            for (String key : jedis.keys("kitLastUsage:" + I + ":*")) jedis.del(key);
        }
    }

    /**
     * Returns a UUID, unlike the string uuid helper from TestServer, and this declaration shadows
     * that static import in the class; Redis fields therefore use toString().
     */
    private static UUID uuid(String name) {
        return CraftPlayer.offlineUuid(name);
    }

    private static void has(List<String> out, String... expected) {
        // Matches whole printed lines exactly; the message lists all printed output to show what
        // came instead.
        for (String line : expected) assertTrue(out.contains(line), "not printed: " + line + "\nprinted: " + out);
    }

    /** Waits up to the given seconds for a printed line containing the text. */
    private static void awaitPart(String text, int seconds) throws InterruptedException {
        eventually(() -> lines.stream().anyMatch(l -> l.contains(text)), seconds, "not printed: " + text);
    }

    private static void eventually(BooleanSupplier check, int seconds, String message) throws InterruptedException {
        // Ten checks per second: 5 seconds gives 50 checks 100 ms apart before failing.
        for (int i = 0; i < seconds * 10; i++) {
            if (check.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail(message);
    }

    private static void onMainThread(Runnable job) {
        ((CraftServer) Bukkit.getServer()).getCraftScheduler().callSync(job);
    }

    @Test
    void commandsAndTheirRefusals() {
        run("join U4Bob");
        // U4Bob is not an operator, so each of his privileged commands is refused; U4Ann, made
        // operator at startup, runs the rest.
        List<String> out = run("U4Bob: /bc hi", "U4Ann: /bc", "U4Ann: /bc &ahello", "U4Ann: /gamemode", "U4Ann: /gmc",
                "U4Ann: /gamemode 0 U4Bob", "U4Ann: /gm1 U4Nobody", "U4Bob: /gmc", "U4Ann: /fly on U4Bob", "state U4Bob",
                "U4Ann: /fly U4Bob", "U4Ann: /fly U4Nobody", "U4Bob: /fly", "U4Ann: /near", "U4Ann: /ping U4Bob",
                "U4Ann: /ping U4Nobody", "U4Bob: /ping U4Ann");
        String denied = "&4You're not allowed to perform this.";
        has(out, "[U4Bob] " + denied, "[U4Ann] Usage: /bc <text>", "[U4Bob] &f&4&lBroadcast &c&f&ahello&f",
                "[U4Ann] Usage: /gamemode <0|1|2|3> (or /gmc, /gms, etc.)",
                "[U4Ann] &7Set gamemode to &bcreative&7 for &bU4Ann&7.", "[U4Ann] &7Set gamemode to &bsurvival&7 for &bU4Bob&7.",
                "[U4Ann] &cPlayer not found.", "[U4Ann] &7Set fly mode &benabled &7for &bU4Bob&7.",
                "[U4Ann] &7Set fly mode &bdisabled &7for &bU4Bob&7.", "[U4Ann] &aU4Bob's ping: 0ms",
                "[U4Ann] &cPlayer U4Nobody could not be found.", "[U4Bob] &aU4Bob's ping: 0ms");
        // /fly on U4Bob allowed flight; the next /fly U4Bob toggles it off, which matches the
        // "disabled" line.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host] U4Bob at ") && l.contains("flight allowed")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[U4Ann] &6Players nearby: ") && l.contains("U4Bob&f(")), out.toString());
        // Exactly three refusals: /bc, /gmc and /fly; U4Bob's /ping U4Ann is allowed and reports
        // his own ping.
        assertEquals(3, out.stream().filter(("[U4Bob] " + denied)::equals).count());
    }

    @Test
    void fixAndRefillChargeTheEconomy() {
        run("join U4Fay", "perm U4Fay dorveza.core.fix", "perm U4Fay dorveza.core.refill");
        // The first /fix has nothing to repair; the damaged sword then needs the fix-cost of 50,
        // so 60 pays for it and a second fix finds it whole.
        List<String> out = run("U4Fay: /fix", "give U4Fay DIAMOND_SWORD:100", "U4Fay: /fix", "money U4Fay 60", "U4Fay: /fix",
                "U4Fay: /fix", "shopprice POTION:16421 1", "U4Fay: /refill", "money U4Fay 30", "U4Fay: /refill", "money U4Fay 0",
                "inv U4Fay");
        has(out, "[U4Fay] &cThat item cannot be repaired.", "[U4Fay] &cYou do not have enough money to repair that item.",
                "[U4Fay] &aItem repaired!", "[U4Fay] &cThat item is already fully repaired.",
                "[U4Fay] &cYou do not have enough money to refill your inventory.", "[U4Fay] &aInventory refilled!");
        // The second to last printed line is taken as the inventory listing.
        String inventory = out.get(out.size() - 2);
        assertTrue(inventory.contains("35=POTION:16421 x1"), inventory);
        // a potion a unit for each empty slot (a starter kit may fill some)
        has(out, "[host] U4Fay's balance: " + (40.0 - inventory.split("POTION:16421").length + 1));
    }

    @Test
    void metaAndSerializeWriteTheHeldItem() throws Exception {
        run("join U4Gil");
        // U4Gil is refused; U4Ann holds a sword in slot 0 and writes it both as YAML and as JSON.
        List<String> out = run("U4Gil: /meta", "give U4Ann DIAMOND_SWORD", "hold U4Ann 0", "U4Ann: /meta", "U4Ann: /serialize");
        has(out, "[U4Gil] &4You're not allowed to perform this.");
        File folder = new File("run/plugins/DorvezaCore");
        assertTrue(new String(Files.readAllBytes(new File(folder, "meta.yml").toPath()), StandardCharsets.UTF_8).contains("DIAMOND_SWORD"));
        assertTrue(new String(Files.readAllBytes(new File(folder, "serialize.json").toPath()), StandardCharsets.UTF_8)
                .contains("\"type\": \"DIAMOND_SWORD\""));
    }

    @Test
    void rtpoAndTrack() {
        // U4Ike starts tracking U4Hal before the checked commands, so his compass must follow the
        // moves too.
        run("join U4Gus", "join U4Hal", "join U4Ike", "wait 0.3", "perm U4Gus dorveza.core.track", "perm U4Gus dorveza.core.rtpo",
                "perm U4Ike dorveza.core.track", "U4Ike: /track U4Hal");
        // Two moves are made so the check can tell the first target position from the second.
        List<String> out = run("U4Hal: /rtpo", "U4Gus: /rtpo", "U4Gus: /track U4Nobody", "U4Gus: /track U4Hal",
                "move U4Hal 20 70 10", "move U4Hal 25 70 10", "state U4Ike", "state U4Gus", "inv U4Gus", "U4Gus: /track stop", "inv U4Gus");
        has(out, "[U4Hal] &4You're not allowed to perform this.", "[U4Gus] &cPlayer not found.", "[U4Gus] &aStarted tracking U4Hal.",
                "[U4Gus] &aStopped all tracking.");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[U4Gus] &bTeleported to ")), out.toString());
        // the compass follows the tracked player (to where the player was when the last move began)
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host] U4Gus at") && l.endsWith("compass world 20.0,70.0,10.0")), out.toString());
        // and so does the compass of each other player tracking them
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host] U4Ike at") && l.endsWith("compass world 20.0,70.0,10.0")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[U4Gus] inventory") && l.contains("8=COMPASS x1")), out.toString());
        // After /track stop the compass is no longer in the listing.
        assertFalse(out.get(out.size() - 2).contains("COMPASS"), out.toString());
    }

    @Test
    void kitsAreCreatedUsedSharedAndDeleted() throws Exception {
        // U4Ann's inventory holds the sword and helmet that the kit editor clicks below move into
        // the kit.
        run("join U4Lee", "give U4Ann DIAMOND_SWORD", "give U4Ann CHAINMAIL_HELMET", "inv U4Ann");
        // kittime on a kit that does not exist yet reports no such kit; the second createkit opens
        // the editor.
        List<String> out = run("U4Lee: /createkit u4kit", "U4Ann: /kittime u4kit 30d", "U4Ann: /createkit u4kit");
        out.addAll(run("inv U4Ann"));
        String inventory = out.get(out.size() - 2);
        int swordSlot = slotOf(inventory, "DIAMOND_SWORD"), helmetSlot = slotOf(inventory, "CHAINMAIL_HELMET");
        // Shift-click moves the sword in, the helmet is picked up and put into editor slot 36, and
        // closing saves the kit; a second createkit without -e is refused, and -e reopens the
        // editor.
        out.addAll(run("click U4Ann " + raw(swordSlot) + " shift", "click U4Ann " + raw(helmetSlot), "click U4Ann 36", "close U4Ann",
                "U4Ann: /createkit u4kit", "U4Ann: /createkit u4kit -e", "close U4Ann", "U4Ann: /enablekit u4kit",
                "U4Ann: /kittime u4kit 3x", "U4Ann: /kittime u4kit 1d"));
        has(out, "[U4Lee] &4You're not allowed to perform this.", "[U4Ann] &cNo such kit.",
                "[U4Ann] &bSaved kit u4kit! &7Use &b/enablekit u4kit &7to enable the kit.",
                "[U4Ann] &cThat kit is already defined! &fUse &b/createkit <name> -e &fto edit.",
                "[U4Ann] &7Enabled kit &bu4kit&7!", "[U4Ann] &4Invalid time format!", "[U4Ann] &bTime between usages set!");
        // 1d is stored in milliseconds as 86,400,000; the invalid 3x leaves nothing changed.
        eventually(() -> Long.valueOf(86_400_000L).equals(kitRow("u4kit")), 10, "kit not stored");

        // Both dorveza.core.kit and the per-kit dorveza.core.kit.use.u4kit are needed; the second
        // use falls under the one-day wait.
        out = run("U4Lee: /kit u4kit", "perm U4Lee dorveza.core.kit", "U4Lee: /kit u4kit", "perm U4Lee dorveza.core.kit.use.u4kit",
                "U4Lee: /kit u4kit", "U4Lee: /kit u4kit", "inv U4Lee", "console: /kit u4kit");
        has(out, "[U4Lee] &4You're not allowed to perform this.", "[U4Lee] &cYou do not have permissions to use that kit!",
                "[U4Lee] &7Received kit &bu4kit&7!", "[CONSOLE] &4Only players are allowed to perform this.");
        // a day less the moment since the first use: the seconds may round up to the whole day
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[U4Lee\\] &cYou need to wait another &4(23 hours, 59 minutes|1 day).*")), out.toString());
        // The helmet lands in slot 39, not in the slot it had in the editor.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[U4Lee] inventory") && l.contains("DIAMOND_SWORD x1")
                && l.contains("39=CHAINMAIL_HELMET x1")), out.toString());
        try (Jedis jedis = redis()) {
            // A local use is written to the kit's Redis hash, keyed by the player's uuid.
            eventually(() -> jedis.hget("kitLastUsage:" + I + ":u4kit", uuid("U4Lee").toString()) != null, 10, "usage not shared");
            // another server of this instance reports a usage
            jedis.publish("KitUsages", I + "|u4kit|" + uuid("U4Mo") + "|" + System.currentTimeMillis());
            eventually(() -> jedis.hget("kitLastUsage:" + I + ":u4kit", uuid("U4Mo").toString()) != null, 10, "usage not received");
        }
        // U4Mo never used the kit on this server, yet waits because of the published usage; giving
        // the kit from the console to U4Mo still succeeds.
        out = run("join U4Mo", "perm U4Mo dorveza.core.kit.use.u4kit", "perm U4Mo dorveza.core.kit", "U4Mo: /kit u4kit",
                "U4Mo: /kit u4kit U4Nobody", "console: /kit u4kit U4Mo", "perm U4Lee dorveza.core.kit.list", "U4Lee: /kits");
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[U4Mo\\] &cYou need to wait another &4(23 hours|1 day).*")), out.toString());
        has(out, "[U4Mo] &7Received kit &bu4kit&7!", "[U4Mo] &cPlayer not found.");
        // The button name's placeholder is filled with U4Lee's remaining wait; awaitPart is used
        // because the menu line may arrive after run returns.
        awaitPart("[U4Lee] opened \"&8U4 Kits\" (9): 0=DIAMOND_SWORD x1 \"&bU4 &c&l23 hours &cleft!\"", 10);

        out = run("close U4Lee", "U4Ann: /disablekit u4kit", "U4Lee: /kit u4kit");
        // kitRow reports -1 for a stored but disabled kit.
        eventually(() -> Long.valueOf(-1L).equals(kitRow("u4kit")), 10, "kit not stored disabled");
        out.addAll(run("U4Ann: /deletekit nokit", "U4Ann: /deletekit u4kit"));
        has(out, "[U4Ann] &7Disabled kit &bu4kit&7!", "[U4Lee] &cKit is currently disabled.", "[U4Ann] &cNo such kit.",
                "[U4Ann] &bKit deleted!");
        eventually(() -> kitRow("u4kit") == null, 10, "kit still stored");
        // After a reload the deleted kit stays unknown.
        has(run("U4Ann: /kits reload", "U4Ann: /kit u4kit"), "[U4Ann] &aDone!", "[U4Ann] &cNo such kit.");
    }

    private static int slotOf(String inventory, String material) {
        // A listing such as "inventory: 0=DIAMOND_SWORD x1, 39=CHAINMAIL_HELMET x1" splits at ": "
        // and ", " into slot=item parts; for DIAMOND_SWORD the part "0=DIAMOND_SWORD x1" gives 0.
        for (String part : inventory.split("[:,] ")) {
            if (part.contains("=" + material)) return Integer.parseInt(part.substring(0, part.indexOf('=')).trim());
        }
        // An AssertionError fails the calling test when the item is absent.
        throw new AssertionError(material + " not in " + inventory);
    }

    /** The raw slot of a player's inventory slot under a 45-slot inventory. */
    private static int raw(int slot) {
        // The top 45 slots come first, then player slots 9 to 35 as raw 45 to 71, then hotbar
        // slots 0 to 8 as raw 72 to 80: slot 0 gives 72, slot 9 gives 45.
        return slot < 9 ? 72 + slot : 36 + slot;
    }

    /** The kit's time between usages if stored and enabled, -1 if stored disabled, null if not stored. */
    private static Long kitRow(String name) {
        try (Connection connection = db();
             PreparedStatement statement = connection.prepareStatement("SELECT tbu, enabled FROM dorveza_kits WHERE name = ? AND instance = ?")) {
            statement.setString(1, name);
            statement.setString(2, I);
            ResultSet resultSet = statement.executeQuery();
            if (!resultSet.next()) return null;
            return resultSet.getBoolean("enabled") ? resultSet.getLong("tbu") : -1L;
        } catch (Exception e) {
            // Wrapped unchecked so kitRow can be called inside the BooleanSupplier given to
            // eventually.
            throw new RuntimeException(e);
        }
    }

    @Test
    void spawnWithWarmupCooldownRespawnAndFallProtection() throws Exception {
        // U4Ann sets the spawn at 10 70 10; U4Sam's first /spawn is refused, his first permitted
        // /spawn is cancelled by a move during the 1 second warmup, and the last one goes through.
        List<String> out = run("tp U4Ann 10 70 10", "U4Ann: /setspawn", "join U4Sam", "U4Sam: /spawn", "perm U4Sam dorveza.core.spawn",
                "U4Sam: /setspawn", "tp U4Sam 30 64 30", "U4Sam: /spawn", "move U4Sam 31 64 30", "U4Sam: /spawn");
        has(out, "[U4Ann] &bSpawn set!", "[U4Sam] &4You're not allowed to perform this.",
                "[U4Sam] &7You will be teleported in &b1 second &cunless you move&7!",
                "[U4Sam] &cTeleportation &4cancelled &cbecause you moved!");
        // The spawn is saved in spawn.yml with the x of 10.0.
        assertTrue(new String(Files.readAllBytes(new File("run/plugins/DorvezaCore/spawn.yml").toPath()), StandardCharsets.UTF_8).contains("x: 10.0"));
        awaitPart("[U4Sam] &bTeleportation in progress...", 5);
        // Right after the teleport a second /spawn meets the 3 second cooldown and a 4 block fall
        // does no damage.
        out = run("state U4Sam", "U4Sam: /spawn", "fall U4Sam 4");
        assertTrue(out.get(0).startsWith("[host] U4Sam at world 10.0,70.0,10.0"), out.toString());
        assertTrue(out.get(1).startsWith("[U4Sam] &cYou will be able to teleport again in &4"), out.toString());
        has(out, "[host] U4Sam takes no fall damage");
        // 4.2 seconds outlasts the 3 second cooldown, and the next fall of 4 does damage.
        Thread.sleep(4200);
        // Death respawns at the spawn; U4Ann's /spawn U4Sam teleports him without the warmup check
        // of this list.
        has(run("fall U4Sam 4", "tp U4Sam 40 64 40", "die U4Sam", "tp U4Sam 50 64 50", "U4Ann: /spawn U4Sam", "state U4Sam", "join U4Tia"),
                "[host] U4Sam takes 4.0 fall damage", "[host] U4Sam respawned at world 10.0,70.0,10.0");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[host] U4Sam at world 10.0,70.0,10.0")));
        Thread.sleep(300);
        // A newly joined player is placed at the spawn a moment after joining.
        assertTrue(run("state U4Tia").get(0).startsWith("[host] U4Tia at world 10.0,70.0,10.0"));
    }

    @Test
    void joinChatPearlsWorldsAndPortals() throws Exception {
        // The sword in hotbar slot 0, raw 72, becomes the content of the starter kit u4start named
        // in the settings.
        run("give U4Ann DIAMOND_SWORD", "U4Ann: /createkit u4start", "click U4Ann 72 shift", "close U4Ann", "U4Ann: /enablekit u4start");
        List<String> out = run("join U4Uma", "U4Uma: hi", "move U4Uma 0.5 66 0.5", "U4Uma: hi again");
        has(out, "[U4Uma] title: &6Hi", "[U4Uma] subtitle: &7there", "[U4Uma] <U4Uma> hi again");
        // The first "hi" comes before any move, so it never reaches chat.
        assertFalse(out.contains("[U4Uma] <U4Uma> hi"), out.toString());
        // The starter kit arrives after the join, so awaitPart waits for it.
        awaitPart("[U4Uma] &7Received kit &bu4start&7!", 5);
        run("U4Ann: /deletekit u4start");
        // With pearl distance 5 the throw 2 blocks away leaves U4Uma in place, the one 20 blocks
        // away moves her; flight is then checked in the nether without dorveza.core.fly and back
        // in world with it.
        out = run("tp U4Uma 10 64 10", "pearl U4Uma 12 64 10", "pearl U4Uma 30 64 10", "U4Ann: /fly on U4Uma",
                "tp U4Uma 0 64 0 world_nether", "wait 0.2", "state U4Uma", "perm U4Uma dorveza.core.fly", "tp U4Uma 0 64 0 world",
                "wait 0.2", "state U4Uma", "portal PIG world_the_end", "portal PIG world_nether");
        // Entities may not use the end portal, per allow-entities-through-end-portals false, but
        // still pass through the nether portal.
        has(out, "[host] U4Uma stays at world 10.0,64.0,10.0", "[host] U4Uma at world 30.0,64.0,10.0",
                "[host] PIG stays out of the portal to world_the_end", "[host] PIG went through the portal to world_nether");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host] U4Uma at world_nether") && l.contains("flight not allowed")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host] U4Uma at world 0.0") && l.contains("flight allowed")), out.toString());
    }

    @Test
    void periodicFlightCheckTakesUnpermittedFlight() throws Exception {
        run("join U4Vic", "U4Ann: /fly on U4Vic");
        // U4Vic has flight but not the permission for it; the check's period is not fixed here, so
        // the wait allows up to 75 seconds.
        awaitPart("[U4Vic] &e&lWARNING! &cDisabling flight in 10 seconds.", 75);
        // 10.5 seconds covers the 10 seconds the warning announces.
        Thread.sleep(10_500);
        assertTrue(run("state U4Vic").get(0).contains("flight not allowed"));
    }

    @Test
    void packetsThroughProtocolLib() throws Exception {
        // Two frames and a bedrock block are placed with U4Wes standing near the first frame.
        run("join U4Wes", "wait 0.3", "tp U4Wes 1 64 3 world", "block 1 64 1 ENDER_PORTAL_FRAME", "block 9 64 9 ENDER_PORTAL_FRAME",
                "block 2 64 1 BEDROCK");
        List<String> out = run("worldevent 1038 0 64 0", "worldevent 1023 0 64 0", "dig U4Wes 1 64 1", "dig U4Wes 9 64 9",
                "dig U4Wes 2 64 1", "tabcomplete U4Wes /to", "tabcomplete U4Wes /sp", "stand U4Wes 0 65 0 %pds-1%",
                "stand U4Wes 0 65 0 %pds-2%", "stand U4Wes 0 65 0 &eHello");
        // One world event reaches U4Wes and the other is cancelled for him.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[U4Wes] packet Play.Server.WORLD_EVENT integers=[1023")), out.toString());
        has(out, "[host] Play.Server.WORLD_EVENT to U4Wes cancelled",
                "[host] packet Play.Client.TAB_COMPLETE strings=[/to] from U4Wes cancelled",
                "[host] packet Play.Client.TAB_COMPLETE strings=[/sp] from U4Wes received");
        // The %pds-1% stand shows the duel row from the setup; %pds-2% has no second row and shows
        // "-", while plain text passes unchanged.
        assertTrue(out.stream().anyMatch(l -> l.endsWith("watchables=[[2:&b#1: &aU4Wes&f vs &cU4Xia]]")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.endsWith("watchables=[[2:-]]")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.endsWith("watchables=[[2:&eHello]]")), out.toString());
        // Only the first frame breaks; the other frame and the bedrock remain.
        eventually(() -> run("block 1 64 1").contains("[host] block 1,64,1 is AIR"), 5, "frame not broken");
        has(run("block 9 64 9", "block 2 64 1"), "[host] block 9,64,9 is ENDER_PORTAL_FRAME", "[host] block 2,64,1 is BEDROCK");
    }

    @Test
    void inputGoesToTheWaitingCallbackOnce() throws Exception {
        run("join U4Yan");
        List<String> got = new ArrayList<>();
        // The callback is registered on the main thread; it is meant to receive exactly one input
        // from U4Yan.
        onMainThread(() -> InputListener.listenForInput(uuid("U4Yan"), (p, s) -> got.add(p.getName() + " " + s)));
        run("U4Yan: /confirm", "U4Yan: /confirm");
        // The second /confirm finds no waiting callback, so only one input is recorded.
        assertEquals(Arrays.asList("U4Yan /confirm"), got);
        onMainThread(() -> InputListener.listenForInput(uuid("U4Yan"), (p, s) -> got.add(p.getName() + " " + s)));
        // Chat needs a prior move; the chat path may finish later, hence eventually.
        List<String> out = run("move U4Yan 0.5 67 0.5", "U4Yan: yes please");
        eventually(() -> got.size() == 2, 5, "no chat input");
        assertEquals("U4Yan yes please", got.get(1));
        // Input taken by the callback is not printed as chat.
        assertFalse(out.contains("[U4Yan] <U4Yan> yes please"));
    }

    @Test
    void giveItemsDropsWhatTheInventoryCannotHold() {
        // 2304 arrows are 36 stacks of 64, filling every main slot, so none of the gold fits.
        run("join U4Ivo", "give U4Ivo ARROW 2304");
        onMainThread(() -> InventoryUtil.giveItems(Bukkit.getPlayer("U4Ivo"), Material.GOLD_INGOT, 300));
        int[] dropped = {0};
        onMainThread(() -> Bukkit.getWorlds().get(0).getEntities().stream().filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack()).filter(i -> i.getType() == Material.GOLD_INGOT).forEach(i -> dropped[0] += i.getAmount()));
        // All 300 ingots must lie as dropped items in the first world, counted across their
        // stacks.
        assertEquals(300, dropped[0]);
    }

    @Test
    void subCommandRunsByAliasElseTheHandler() {
        List<String> got = new ArrayList<>();
        DorvezaSubCommand parent = new DorvezaSubCommand() {
            public void onCommandExecuted(CommandSender sender, String[] args) { got.add("parent " + String.join(" ", args)); }
        };
        parent.addSubCommands(new DorvezaSubCommand(Arrays.asList("c")) {
            public void onCommandExecuted(CommandSender sender, String[] args) { got.add("child " + String.join(" ", args)); }
        });
        // The alias "c" is matched regardless of case, and the child receives the arguments after
        // it.
        parent.execute(Bukkit.getConsoleSender(), new String[]{"C", "x"});
        // A first argument naming no subcommand goes to the parent's handler with all arguments.
        parent.execute(Bukkit.getConsoleSender(), new String[]{"y"});
        assertEquals(Arrays.asList("child x", "parent y"), got);
    }

    @Test
    void eventTomorrowIsTheDayAfterLondonsToday() {
        Calendar london = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        london.add(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs 1 to 7 from Sunday, so subtracting 1 indexes values(); the event is due
        // on London's tomorrow.
        ScheduledEvent event = new ScheduledEvent("e", 0, ScheduledEvent.DayOfWeek.values()[london.get(Calendar.DAY_OF_WEEK) - 1].getBits());
        TimeZone zone = TimeZone.getDefault();
        try {
            // at any hour one of these zones is on another date than London
            for (String other : new String[]{"Pacific/Kiritimati", "Pacific/Pago_Pago"}) {
                // Kiritimati is 14 hours ahead of UTC and Pago Pago 11 behind, so the default zone
                // differs from London's date; isTomorrow must still agree with London.
                TimeZone.setDefault(TimeZone.getTimeZone(other));
                assertTrue(event.isTomorrow(), other);
            }
        } finally {
            // Restoring the default keeps other tests from running in a changed time zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void nametagTeamsOrderedByGroupWeight() throws Exception {
        // as the displays component registers its name tags
        onMainThread(() -> ScoreboardManager.getInstance().registerNametag(1, (p, v) -> "[" + v.getName().charAt(2) + "] ",
                (p, v) -> p.getName().equals("U4Zed") ? Arrays.asList(ChatColor.RED) : null, (p, v) -> null));
        // one more of the same priority (as the cosmetics component's); the tags are computed on the main thread
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        // add always returns true, so the suffix is always " *", while each call records whether
        // it ran on the main thread.
        onMainThread(() -> ScoreboardManager.getInstance().registerNametag(1, (p, v) -> null, (p, v) -> null,
                (p, v) -> onMainThread.add(Bukkit.getServer().isPrimaryThread()) ? " *" : null));
        // Only U4Zed is in u4admin, of weight 90; U4Zoe has no group.
        run("weight u4admin 90", "group U4Zed u4admin", "join U4Zed", "join U4Zoe");
        // U4Zed's team starts with 09 and U4Zoe's with 99, following their group weights; the
        // prefix, RED colour and suffix come from both priority 1 registrations together, and 'Z'
        // is the third letter of both names.
        eventually(() -> run("teams U4Zoe").contains("[host] U4Zoe sees team 09U4Zed: prefix \"[Z] &c\" colour RED suffix \" *\" tags ALWAYS [U4Zed]"),
                10, "no name tag: " + run("teams U4Zoe"));
        eventually(() -> run("teams U4Zoe").contains("[host] U4Zoe sees team 99U4Zoe: prefix \"[Z] \" colour RESET suffix \" *\" tags ALWAYS [U4Zoe]"),
                10, "no name tag of U4Zoe");
        // No tag computation of the second registration may have run off the main thread.
        assertFalse(onMainThread.contains(false));
    }
}
