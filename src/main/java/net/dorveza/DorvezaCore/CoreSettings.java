/*
 * Typed access to the shared settings singleton, plus database connections drawn from the Database
 * singleton.
 */
package net.dorveza.DorvezaCore;

import java.sql.Connection;
import java.sql.SQLException;

import net.dorveza.api.data.Database;

public abstract class CoreSettings extends net.dorveza.api.data.CoreSettings {

    public static CoreSettings getInstance() {
        // The API singleton is cast to this subclass, so the installed instance must extend it, or
        // a ClassCastException is thrown.
        return (CoreSettings) net.dorveza.api.data.CoreSettings.getInstance();
    }

    /**
     * A pooled connection; the caller closes it.
     */
    public Connection getConnection() throws SQLException {
        return Database.getInstance().getConnection();
    }
}
