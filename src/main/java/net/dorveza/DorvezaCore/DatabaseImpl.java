/*
 * Manages a pool of MariaDB connections built with HikariCP. The constructor only fills the
 * configuration; start creates the pool, getConnection borrows from it, and stop closes it.
 */
package net.dorveza.DorvezaCore;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import net.dorveza.api.data.Database;

/**
 * A pool of MySQL/MariaDB connections.
 */
public class DatabaseImpl extends Database {

    private final HikariConfig config = new HikariConfig();

    private HikariDataSource dataSource;

    public DatabaseImpl(String host, Integer port, String database, String user, String password, Integer keepAliveInterval) {
        config.setJdbcUrl("jdbc:mariadb://" + host + ":" + port + "/" + database);
        config.setUsername(user);
        config.setPassword(password);
        config.setPoolName("DorvezaCore");
        // keep-alive-interval is in minutes
        config.setKeepaliveTime(TimeUnit.MINUTES.toMillis(keepAliveInterval));
    }

    @Override
    public void start() throws SQLException {
        try {
            // Creating the pool opens connections at once, so bad settings fail here.
            dataSource = new HikariDataSource(config);
        } catch (RuntimeException e) {
            // A runtime failure while building the pool is rethrown as an SQLException, so callers
            // handle one exception type.
            throw new SQLException("Couldn't connect to the database", e);
        }
    }

    @Override
    public void stop() throws SQLException {
        // Stopping before start, or after a failed start, does nothing.
        if (dataSource != null)
            dataSource.close();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // start must have succeeded first; before that there is no data source.
        return dataSource.getConnection();
    }
}
