/*
 * Tests the paper component, whose configured items pay money, give a kit or run commands when
 * used, and whose given papers are tracked in the anti-dupe registry so that a copy cannot be
 * redeemed twice. Everything is scoped to INSTANCE: a localized message, the server's instance
 * name, and the rows that clean deletes before start and after stop. papers.yml is written after
 * start and loaded with /paper reload, defining one paper of each type. Three op players share the
 * server, and the tests check printed replies, inventories, and the registry and violation tables.
 */
package net.dorveza.DorvezaCore.papers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;

import net.dorveza.DorvezaCore.antidupe.ItemRegistryDao;
import net.dorveza.api.antidupe.ItemRegistry;

import net.dorveza.DorvezaCore.utility.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static net.dorveza.DorvezaCore.TestServer.*;
import static org.junit.jupiter.api.Assertions.*;

class PaperTest {

    /**
     * This instance name is used both as the server setting and as the filter on every row this
     * class reads or deletes.
     */
    private static final String INSTANCE = "issue8-papers";

    @BeforeAll
    static void startServer() throws Exception {
        clean();
        // A scoped override of the paper-not-found text, whose wording mistakesAreRefused expects.
        sql("INSERT INTO dorveza_localization (Identifier, Lang, Scope, Message) VALUES "
                + "('dorveza.core.papers.paper-not-found', 'en_US', '" + INSTANCE + "', '&cNo paper by that handle!')");
        start("components.paper", true, "instance-name", INSTANCE);
        // handles in any case: /paper give looks them up lower-cased
        Files.write(new File("run/plugins/DorvezaCore/papers.yml").toPath(), String.join("\n",
                "CashNote: {type: MONEY, item: {material: PAPER, name: '&aCash Note', lore: ['&7Cash in', '&7Right-click'], enchanted: false}}",
                "KitNote: {type: KIT, item: {material: PAPER, name: '&bKit Note', lore: ['&7A kit', '&7Right-click'], enchanted: true}}",
                "VoteKey: {type: COMMAND, item: {material: COMPASS, name: '&eVote Key', lore: ['&7Open'], enchanted: true},",
                "  options: {commands: ['eco give %player% 5']}}").getBytes(StandardCharsets.UTF_8));
        // The file is written after start, so only this reload brings the three papers in, and its
        // Done! reply shows they loaded.
        assertTrue(run("console: /paper reload").contains("[CONSOLE] &aDone!"));
        // All three players are made ops, so each may run the kit and paper commands.
        run("join PapPete", "op PapPete", "join PapPia", "op PapPia", "join PapPax", "op PapPax");
    }

    @AfterAll
    static void stopServer() throws Exception {
        stop();
        clean();
    }

    private static void clean() throws Exception {
        sql("DELETE FROM dorveza_antidupe_items WHERE instance = '" + INSTANCE + "'",
                "DELETE FROM dorveza_antidupe_violations WHERE instance = '" + INSTANCE + "'",
                "DELETE FROM dorveza_kits WHERE instance = '" + INSTANCE + "'",
                "DELETE FROM dorveza_localization WHERE Scope = '" + INSTANCE + "'");
    }

    @Test
    void moneyKitAndCommandPapersRedeemOnce() throws Exception {
        // The shift-click moves PapPete's two gold ingots into the new kit papkit, which is then
        // enabled; the kit paper later hands that gold back.
        run("give PapPete GOLD_INGOT 2", "PapPete: /createkit papkit", "click PapPete 72 shift", "close PapPete", "PapPete: /enablekit papkit");
        // Gives two cash notes worth 250 each, with the handle lower-cased while the file defines
        // CashNote.
        assertTrue(run("console: /paper give PapPete cashnote 2 250").contains("[CONSOLE] &aDone!"));
        // KITNOTE in upper case also resolves, and VoteKey with no amount gives one.
        run("console: /paper give PapPete KITNOTE 1 papkit", "console: /paper give PapPete VoteKey");
        String inv = run("inv PapPete").get(0);
        // The two cash notes sit in separate slots as single items rather than as one stack of
        // two.
        assertTrue(inv.contains("0=PAPER x1 \"&aCash Note\", 1=PAPER x1 \"&aCash Note\", 2=PAPER x1 \"&bKit Note\", 3=COMPASS x1"), inv);

        // Each paper redeems once: 250, 250, the kit, and the 5 that VoteKey's eco command adds.
        assertTrue(run("hold PapPete 0", "use PapPete").contains("[PapPete] &a$250.00 has been added to your account."));
        assertTrue(run("hold PapPete 1", "use PapPete").contains("[PapPete] &a$250.00 has been added to your account."));
        assertTrue(run("hold PapPete 2", "use PapPete").contains("[PapPete] &7Received kit &bpapkit&7!"));
        assertTrue(run("hold PapPete 3", "use PapPete").contains("[PapPete] &a$5.00 has been added to your account."));
        assertTrue(run("inv PapPete").get(0).endsWith("\"Player\" (41): 0=GOLD_INGOT x2 held 3"), "the kit's gold came, the papers went");

        // the anti-dupe registry holds all four, used by PapPete
        Thread.sleep(1000);
        // Ordering by the type stored in extra gives a fixed row order: COMMAND, KIT, then both
        // MONEY rows.
        try (Connection connection = db(); PreparedStatement statement = connection.prepareStatement(
                "SELECT usedByName, extra FROM dorveza_antidupe_items WHERE instance = ? ORDER BY extra")) {
            statement.setString(1, INSTANCE);
            ResultSet resultSet = statement.executeQuery();
            StringBuilder rows = new StringBuilder();
            while (resultSet.next()) rows.append(resultSet.getString(1)).append('/').append(resultSet.getString(2)).append(' ');
            assertEquals("PapPete/COMMAND PapPete/KIT PapPete/MONEY PapPete/MONEY ", rows.toString());
        }
    }

    @Test
    void aDuplicatedPaperIsRefusedAndRecorded() throws Exception {
        // dupe copies the held cash note into slot 1, so both items carry the same registry id.
        run("console: /paper give PapPia cashnote 1 40", "dupe PapPia 0", "hold PapPia 0");
        String id = run("PapPia: /adinfo").get(0).replace("[PapPia] &bAntidupe info: &f", "");
        // 36 characters is the length of a UUID in its usual text form.
        assertEquals(36, id.length(), id);
        assertTrue(run("use PapPia").contains("[PapPia] &a$40.00 has been added to your account."));
        // The copy shows the same id and is refused on use, and it stays in the inventory.
        List<String> second = run("hold PapPia 1", "PapPia: /adinfo", "use PapPia");
        assertEquals("[PapPia] &bAntidupe info: &f" + id, second.get(0));
        assertEquals("[PapPia] &cThis paper has already been used!", second.get(1));
        assertTrue(run("inv PapPia").get(0).contains("1=PAPER x1"), "the duplicate is not taken");

        String uuid = CraftPlayer.offlineUuid("PapPia").toString();
        // The violation row can land after the refusal, so the count is polled for up to five
        // seconds before exactly one is expected.
        for (int i = 0; i < 50 && violations(uuid, id) == 0; i++) Thread.sleep(100);
        assertEquals(1, violations(uuid, id));
    }

    @Test
    void theUseTimeIsStoredAndReadBack() {
        // persist is overridden to do nothing, so the row is written only by
        // ItemRegistryDao.persist below.
        ItemRegistry.ItemData data = new ItemRegistry.ItemData(UUID.randomUUID()) { public void persist() { } };
        data.setUsedBy(CraftPlayer.offlineUuid("PapPia"));
        // The last digits are non-zero, so any rounding on the way into or out of the table would
        // show as a mismatch.
        data.setUsedTimestamp(1700000000123L);
        ItemRegistryDao.persist(data);
        // Picks the same item out of everything load returns, matched by its UUID.
        assertEquals((Long) 1700000000123L, ItemRegistryDao.load().stream().filter(d -> d.getUuid().equals(data.getUuid()))
                .findAny().get().getUsedTimestamp());
    }

    private static int violations(String uuid, String itemUuid) throws Exception {
        try (Connection connection = db(); PreparedStatement statement = connection.prepareStatement(
                "SELECT COUNT(*) FROM dorveza_antidupe_violations WHERE uuid = ? AND itemUuid = ? AND instance = ?")) {
            statement.setString(1, uuid);
            statement.setString(2, itemUuid);
            statement.setString(3, INSTANCE);
            ResultSet resultSet = statement.executeQuery();
            // COUNT(*) always yields one row, so the result of next is not checked.
            resultSet.next();
            return resultSet.getInt(1);
        }
    }

    @Test
    void mistakesAreRefused() {
        // The reply uses the scoped text seeded in setup.
        assertTrue(run("console: /paper give PapPete nosuchpaper").contains("[CONSOLE] &cNo paper by that handle!"));
        assertTrue(run("console: /paper give NoSuchPete cashnote").contains("[CONSOLE] &cPlayer not found."));
        assertTrue(run("console: /paper give PapPete cashnote lots").contains("[CONSOLE] &cInvalid amount!"));
        // Without a handle, the usage line is printed.
        assertTrue(run("console: /paper give PapPete").contains("[CONSOLE] &b/paper &7give &a<player> <handle> [amount]"));
        // an untagged item is not marked in the registry, and a plain paper redeems nothing
        run("give PapPax PAPER", "hold PapPax 0");
        assertEquals("[PapPax] &bAntidupe info: &fnot marked", run("PapPax: /adinfo").get(0));
        // Using a plain paper prints nothing at all.
        assertTrue(run("use PapPax").isEmpty());
        // a paper's name with only the first of its lore lines is no paper
        assertNull(BasePaper.byItem(new ItemBuilder(Material.PAPER).setDisplayName("&aCash Note").setLore("&7Cash in").build()));
        assertNull(BasePaper.byItem(new ItemBuilder(Material.PAPER).setDisplayName("&bKit Note").setLore("&7A kit").build()));
    }
}
