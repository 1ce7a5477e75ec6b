package com.valmeto.saas.common.db;

import java.util.Map;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.service.UnknownUnwrapTypeException;
import org.hibernate.service.spi.Configurable;
import org.hibernate.service.spi.Stoppable;

/**
 * The connection provider contract that the pool providers of this package were written for
 * (configure(Properties) and close()), on top of Hibernate 5's ConnectionProvider service:
 * Hibernate's configure(Map) and stop() call them.
 */
public interface ConnectionProvider extends org.hibernate.engine.jdbc.connections.spi.ConnectionProvider, Configurable, Stoppable {

	void configure(Properties props) throws HibernateException;

	void close() throws HibernateException;

	@Override
	default void configure(Map configurationValues) {
		Properties props = new Properties();
		for (Object key : configurationValues.keySet()) {
			Object value = configurationValues.get(key);
			if (key != null && value != null) {
				props.put(key, value);
			}
		}
		configure(props);
	}

	@Override
	default void stop() {
		close();
	}

	@Override
	default boolean isUnwrappableAs(Class unwrapType) {
		return unwrapType.isInstance(this);
	}

	@Override
	default <T> T unwrap(Class<T> unwrapType) {
		if (isUnwrappableAs(unwrapType)) {
			return unwrapType.cast(this);
		}
		throw new UnknownUnwrapTypeException(unwrapType);
	}
}
