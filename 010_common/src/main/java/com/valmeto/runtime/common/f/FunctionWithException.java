package com.valmeto.runtime.common.f;

import java.util.function.Function;

/**
 * A function that may throw a checked exception.
 */
@FunctionalInterface
public interface FunctionWithException<T, R> {

	R apply(T t) throws Exception;

	/** As a plain Function: a checked exception comes out wrapped in a RuntimeException. */
	static <T, R> Function<T, R> executeAndThrowRuntimeExceptionOnError(FunctionWithException<T, R> f) {
		return t -> {
			try {
				return f.apply(t);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}
}
