/*
 * Holds the plugin's localized messages in a map keyed by lower-case "prefix.ident", backed by the
 * dorveza_localization table. The constructor registers the api's six Global messages under
 * "dorveza.global". It also schedules persistDefaults asynchronously, which refreshes
 * DefaultMessage on rows that already exist and inserts rows for registered keys the table lacks.
 * run calls load, which copies the stored texts for this instance, global scope or no scope into
 * the registered messages. tl then serves those texts by key.
 */
package net.dorveza.DorvezaCore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dorveza.api.data.CoreSettings;
import net.dorveza.api.data.Database;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class LocalizationImpl extends net.dorveza.api.localization.Localization implements Runnable {

    /**
     * A concurrent map, because the asynchronous persistDefaults task reads it while other threads
     * may register or look up. Registering the same key again replaces the earlier message.
     */
    private final Map<String, Message> messages = new ConcurrentHashMap<>();

    /**
     * Created lazily by getInstance; building it registers the globals and schedules the defaults
     * task.
     */
    private static LocalizationImpl instance;

    public LocalizationImpl() {
        registerMessages("dorveza.global",
                net.dorveza.api.localization.Localization.Global.ACCESS_DENIED,
                net.dorveza.api.localization.Localization.Global.PLAYERS_ONLY,
                net.dorveza.api.localization.Localization.Global.PLAYER_NOT_FOUND,
                net.dorveza.api.localization.Localization.Global.INVALID_INTEGER,
                net.dorveza.api.localization.Localization.Global.SERVER_NAME,
                net.dorveza.api.localization.Localization.Global.TELEPORTING
        );

        // 300 ticks is about 15 seconds at the normal 20 ticks per second. The task runs off the
        // main thread and is owned by DorvezaCorePlugin, which JavaPlugin.getPlugin looks up by
        // its class.
        Bukkit.getScheduler().runTaskLaterAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class), this::persistDefaults, 300);
    }

    @Override
    public void registerMessages(String prefix, Message... messages) {
        // Both parts are lowered so that load, persistDefaults and tl match identifiers without
        // regard to case, e.g. ("Dorveza.Global", "Access-Denied") is stored as
        // "dorveza.global.access-denied".
        for (Message message : messages)
            this.messages.put(prefix.toLowerCase() + "." + message.getIdent().toLowerCase(), message);
    }

    private void load() {
        try (Connection connection = Database.getInstance().getConnection()) {
            // The global flags are cleared before each reload, so a global row from an earlier
            // load cannot block rows scoped to this instance now.
            for (Message m : messages.values())
                m.setGlobal(false);

            // Non-null messages where Scope = this server instance OR global OR Scope is null
            try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM dorveza_localization WHERE Message IS NOT NULL AND (Scope = ? OR Scope = 'global' OR Scope IS NULL)")) {
                // The placeholder binds to this server's instance name from CoreSettings.
                statement.setString(1, CoreSettings.getInstance().getThisInstance());
                ResultSet resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    String ident = resultSet.getString("Identifier");

                    // Rows whose identifier is not registered here are skipped. Identifier must be
                    // non-null, or lowering it throws.
                    if (!messages.containsKey(ident.toLowerCase())) continue;

                    Message message = messages.get(ident.toLowerCase());
                    String scope = resultSet.getString("Scope");

                    // A row scoped to this instance is skipped once a global or unscoped row has
                    // marked the message global. Otherwise it sets the text. A global or unscoped
                    // row always sets the text and the flag, so it replaces an instance row read
                    // before it.
                    if (scope != null && !scope.equalsIgnoreCase("global")) {
                        if (message.isGlobal())
                            continue;
                    } else {
                        message.setMessage(resultSet.getString("Message"));
                        message.setGlobal(true);
                    }

                    message.setMessage(resultSet.getString("Message"));
                }

            } catch (SQLException ex) {
                // SQL failures are rethrown unchecked, so a failing load ends the run call with an
                // exception.
                throw new RuntimeException(ex);
            }

        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void persistDefaults() {
        try (Connection connection = Database.getInstance().getConnection()) {
            // Every row is read, whatever its language or scope, both to update defaults and to
            // learn which identifiers already exist.
            String selectSql = "SELECT * FROM dorveza_localization";
            Set<String> identifiers = new HashSet<>();

            try (Statement statement = connection.createStatement()) {
                ResultSet resultSet = statement.executeQuery(selectSql);

                // Updating
                String upd = "UPDATE dorveza_localization SET DefaultMessage = ? WHERE ID = ?";
                try (PreparedStatement updStatement = connection.prepareStatement(upd)) {
                    while (resultSet.next()) {
                        String id = resultSet.getString("Identifier").toLowerCase();
                        identifiers.add(id);

                        // getOrDefault with null behaves like get: rows for unregistered
                        // identifiers are left untouched.
                        Message message = messages.getOrDefault(id, null);
                        if (message == null) continue;

                        // Each row of a registered identifier gets the code's current default,
                        // whatever its scope or language.
                        updStatement.setString(1, message.getDefaultMessage());
                        updStatement.setInt(2, resultSet.getInt("ID"));
                        updStatement.addBatch();
                    }

                    updStatement.executeBatch();
                }

                // Defaults
                String defSql = "INSERT INTO dorveza_localization (Identifier, Lang, Scope, Message, DefaultMessage) VALUES (?, ?, ?, ?, ?)";
                try (PreparedStatement def = connection.prepareStatement(defSql)) {
                    for (Map.Entry<String, Message> entry : messages.entrySet()) {
                        // A row is inserted only for keys that appear in no row at all. Keys are
                        // already lower-case from registerMessages, so the extra lowering changes
                        // nothing.
                        if (identifiers.contains(entry.getKey().toLowerCase())) continue;

                        def.setString(1, entry.getKey());
                        // New rows are en_US with null Scope and null Message. load ignores them
                        // until someone fills in Message.
                        def.setString(2, "en_US");
                        def.setNull(3, Types.VARCHAR);
                        def.setNull(4, Types.VARCHAR);
                        def.setString(5, entry.getValue().getDefaultMessage());
                        def.addBatch();
                    }

                    def.executeBatch();
                }
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Gets the LocalizationImpl instance.
     *
     * @return The LocalizationImpl instance. If not instantiated, instantiates
     */
    public static LocalizationImpl getInstance() {
        if (instance == null)
            instance = new LocalizationImpl();
        return instance;
    }


    @Override
    public void run() {
        // Scheduling this object as a task reloads the texts from the database.
        load();
    }

    /**
     * Translate a message into the current language.
     *
     * @param ident the string to translate to the current language
     * @return the current language's translation of the string, if it exists, or the original
     * string if none exists.
     */
    @Override
    public String tl(String ident) {
        // Lookup is case-insensitive. An unregistered ident comes back unchanged, e.g.
        // tl("foo.bar") returns "foo.bar".
        if (messages.containsKey(ident.toLowerCase()))
            return messages.get(ident.toLowerCase()).getMessage();
        return ident;
    }

    public static class Global {
        public static final Message ACCESS_DENIED = new Message("access-denied", "&4You're not allowed to perform this.");
        public static final Message PLAYERS_ONLY = new Message("players-only", "&4Only players are allowed to perform this.");
        public static final Message PLAYER_NOT_FOUND = new Message("player-not-found", "&cPlayer not found.");
        public static final Message INVALID_INTEGER = new Message("invalid-integer", "&cInvalid amount!");
        public static final Message SERVER_NAME = new Message("server-name", "&b&lDorveza");
        public static final Message TELEPORTING = new Message("teleporting", "&6Teleporting...");
    }
}
