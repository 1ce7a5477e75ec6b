package com.valmeto.saas.common.f;

/**
 * Takes one value and returns nothing; the target of a lambda.
 */
public interface Consumer<T> {

	void accept(T t);
}
