/*
 * Serves JDBC connections from one c3p0 pool held statically and installed through setDataSource.
 * Every instance uses the same pool, which has to be set before configure or getConnection.
 */
package com.valmeto.saas.common.db;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;

public class CallbackConnectionProvider implements ConnectionProvider {
	
	public static final String CLASS_NAME = "com.valmeto.saas.common.db.CallbackConnectionProvider";
	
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
	public void configure(Properties props) throws HibernateException {
		// Raises a HibernateException when no pool has been set; props are ignored.
		if (ds == null) {
			throw new HibernateException("Connection pool not set");
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Connection getConnection() throws SQLException {
		// Throws NullPointerException if the pool is still unset.
		return ds.getConnection();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void closeConnection(Connection conn) throws SQLException {
		if (conn != null) {
			// A null connection is skipped; others go back to the pool on close.
			conn.close();
		}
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
	public boolean supportsAggressiveRelease() {
		return false;
	}

}
