package com.valmeto.saas.sluseragentconfig.specification;

/**
 * The implementations here change the receiver itself and return it.
 */
public interface DiffableSpec<T> {
	// Strips from this spec what is already present in the given one and returns the result.
	T diff(T other);
	// Tells whether anything remains after diff.
	boolean hasDiff();
}
