/*
 * Starts the server on the default config, with the instance name myInstance, and checks enabling,
 * /reloadall, /addpurchase, the CoreListener switches and the player count; the AfterAll then
 * checks disabling. All tests share the server, so each one deletes the rows it inserted. The
 * player who joins in configSwitchesAndPlayerCount is still online at stop, which is why the 0
 * read back from playerCounts shows the count was written as the plugin was disabled.
 */
package net.dorveza.DorvezaCore;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import net.dorveza.DorvezaCore.utility.UtilityComponent;
import net.dorveza.api.localization.Localization;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class CoreTest {

    @BeforeAll
    static void startServer() throws Exception {
        // start() without overrides keeps the instance name myInstance, which the assertions below
        // rely on.
        start();
    }

    @AfterAll
    static void disablesCleanly() {
        stop(); // Carl is still online: the plugin is disabled before the players are kicked
        assertTrue(printed("[DorvezaCore] Disabled 'utility'!"));
        assertTrue(printed("[DorvezaCore] Disabled 'gui'!"));
        try (Jedis jedis = redis()) {
            // The value is 0, not the online count, because savePlayerCount writes 0 once the
            // plugin is disabled.
            assertEquals("0", jedis.hget("playerCounts", "myInstance"));
        }
    }

    @Test
    void enablesOnTheDefaultConfig() {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("run/plugins/DorvezaCore/config.yml"));
        assertEquals("localhost", config.getString("database.hostname"));
        assertEquals("myInstance", config.getString("instance-name"));
        assertTrue(config.getBoolean("components.utility"));
        assertTrue(printed("[DorvezaCore] Enabled 'utility'!"));
        assertTrue(printed("[DorvezaCore] Enabled 'gui'!"));
        // duels is not loaded under the default config, so its loading line never appears.
        assertFalse(printed("[DorvezaCore] Loading 'duels'..."));
    }

    @Test
    void reloadAllRereadsSettingsAndMessages() throws Exception {
        // The deletes run first so a leftover from an earlier run cannot break the inserts; the
        // row for this instance (30) has to win over the global one (20).
        sql("DELETE FROM dorveza_coresettings WHERE Category = 'spawn' AND Name = 'teleport-cooldown'",
                "INSERT INTO dorveza_coresettings (Category, Name, Scope, Value) VALUES "
                        + "('spawn', 'teleport-cooldown', 'global', '20'), ('spawn', 'teleport-cooldown', 'myInstance', '30')",
                "DELETE FROM dorveza_localization WHERE Identifier = 'dorveza.global.player-not-found'",
                "INSERT INTO dorveza_localization (Identifier, Lang, Scope, Message) VALUES "
                        + "('dorveza.global.player-not-found', 'en_US', 'global', '&cNobody by that name')");
        int mark = mark();
        run("console: /reloadall");
        await(mark, "[CONSOLE] &aReloaded the settings and messages.");
        assertEquals(30, UtilityComponent.TELEPORT_COOLDOWN.getValue());
        // The & colour code comes back translated to the section sign.
        assertEquals("\u00a7cNobody by that name", Localization.getInstance().tl("dorveza.global.player-not-found"));

        run("join Alex");
        assertTrue(run("Alex: /reloadall").contains("[Alex] &4You're not allowed to perform this."));
        // Only localization rows that have a Message are deleted.
        sql("DELETE FROM dorveza_coresettings WHERE Category = 'spawn' AND Name = 'teleport-cooldown'",
                "DELETE FROM dorveza_localization WHERE Identifier = 'dorveza.global.player-not-found' AND Message IS NOT NULL");
    }

    @Test
    void addPurchaseStoresARow() throws Exception {
        String uuid = UUID.randomUUID().toString();
        int mark = mark();
        // Everything after the UUID, here "vip rank", is stored as one purchase string.
        run("console: /addpurchase " + uuid + " vip rank");
        await(mark, "[CONSOLE] Recorded purchase 'vip rank' for " + uuid);
        try (Connection connection = db();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM dorveza_PurchaseHistory WHERE UUID = ?")) {
            statement.setString(1, uuid);
            ResultSet resultSet = statement.executeQuery();
            assertTrue(resultSet.next());
            assertEquals("vip rank", resultSet.getString("Purchase"));
            // The row records the instance the command ran on.
            assertEquals("myInstance", resultSet.getString("Instance"));
        }

        // A malformed UUID gets the usage line instead of a stored row.
        assertTrue(run("console: /addpurchase not-a-uuid vip").contains("[CONSOLE] &cUsage: /addpurchase <uuid> <purchase...>"));
        run("join Bob");
        assertTrue(run("Bob: /addpurchase " + uuid + " vip").contains("[Bob] &4You're not allowed to perform this."));
    }

    @Test
    void configSwitchesAndPlayerCount() throws Exception {
        // always-sunny starts out true, so the storm is cancelled and the weather stays clear.
        assertTrue(run("weather storm").contains("[host] weather: clear"));
        DorvezaCorePlugin.getInstance().getConfig().set("always-sunny", false);
        assertTrue(run("weather storm").contains("[host] weather: storm"));
        run("weather clear");
        // The switch is set back so that later tests see the default.
        DorvezaCorePlugin.getInstance().getConfig().set("always-sunny", true);

        assertTrue(run("join Carl").contains("[Broadcast] &eCarl joined the game"));
        DorvezaCorePlugin.getInstance().getConfig().set("disable-welcome-messages", true);
        // With the switch on, neither the join line nor the quit line names the player.
        assertFalse(run("join Dana", "quit Dana").stream().anyMatch(line -> line.contains("Dana")));
        DorvezaCorePlugin.getInstance().getConfig().set("disable-welcome-messages", false);

        // Called while the plugin is enabled, so the hash holds the live online count.
        CoreListener.savePlayerCount();
        try (Jedis jedis = redis()) {
            assertEquals(String.valueOf(org.bukkit.Bukkit.getOnlinePlayers().size()), jedis.hget("playerCounts", "myInstance"));
        }
    }
}
