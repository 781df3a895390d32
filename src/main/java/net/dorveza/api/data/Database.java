/*
 * Process-wide database singleton set through setInstance, so getInstance returns null before
 * that. Implementations provide start, stop and JDBC connections, each able to throw SQLException.
 */
package net.dorveza.api.data;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class Database {

    private static Database instance;

    public static Database getInstance() {
        return instance;
    }

    public static void setInstance(Database instance) {
        Database.instance = instance;
    }

    public abstract void start() throws SQLException;

    public abstract void stop() throws SQLException;

    public abstract Connection getConnection() throws SQLException;

}
