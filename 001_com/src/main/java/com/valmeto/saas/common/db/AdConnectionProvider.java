/*
 * Lends out JDBC connections from one c3p0 pool stored statically and set through setDataSource.
 * All instances share it, so the pool must be installed before configure or getConnection is
 * called.
 */
package com.valmeto.saas.common.db;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;

public class AdConnectionProvider implements ConnectionProvider {
    
    public static final String CLASS_NAME = "com.valmeto.saas.common.db.AdConnectionProvider";
    
    private static ComboPooledDataSource ds;
    
    public static void setDataSource(ComboPooledDataSource pds) {
        ds = pds;
    }

    public static ComboPooledDataSource getDataSource() {
        return ds;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws HibernateException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeConnection(Connection conn) throws SQLException {
        if (conn != null) {
            conn.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configure(Properties props) throws HibernateException {
        // Rejects a missing pool with a HibernateException; props are not read.
        if (ds == null) {
            throw new HibernateException("Connection pool not set");
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Connection getConnection() throws SQLException {
        // With no pool set, this throws NullPointerException instead of a HibernateException.
        return ds.getConnection();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsAggressiveRelease() {
        return false;
    }
}
