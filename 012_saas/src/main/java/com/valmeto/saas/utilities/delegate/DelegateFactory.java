package com.valmeto.saas.utilities.delegate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

import java.lang.reflect.Constructor;

/**
 * Every delegate class must have a public constructor taking (Configuration, ObjectMapper,
 * UserContext).
 */
public final class DelegateFactory {

	/**
	 * A property that refers to user's configuration.
	 */
	private final Configuration configuration;

	/**
	 * The current user context.
	 */
	private final UserContext userContext;

	/**
	 * Constructor of a new delegate factory.
	 */
	public DelegateFactory(Configuration configuration, UserContext userContext) {
		this.configuration = configuration;
		this.userContext = userContext;
	}

	/**
	 * Creates and returns a new instance of a delegate coupled to the current session.
	 *
	 * @param <T>            the delegate type.
	 * @param delegateClass  the delegate class.
	 * @return               a concrete instance of the created delegate.
	 */
	public <T> T createDelegate(Class<T> delegateClass) {
		T delegate;
		// Any failure, including a missing constructor or an error thrown inside it, is rethrown
		// unchecked.
		try {
			Constructor<T> constructor = delegateClass.getConstructor(Configuration.class, ObjectMapper.class, UserContext.class);
			delegate = constructor.newInstance(configuration, getObjectMapper(), userContext);
		} catch (Throwable e) {
			throw new RuntimeException("Cannot initiate delegate", e);
		}
		return delegate;
	}

	/**
	 * Creates a new object mapper.
	 *
	 * @return  a new object mapper.
	 */
	public ObjectMapper getObjectMapper() {
		// Each call makes a new mapper, so delegates never share one.
		return new ObjectMapper();
	}
}
