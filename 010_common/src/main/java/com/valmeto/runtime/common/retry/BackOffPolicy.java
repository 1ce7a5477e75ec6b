package com.valmeto.runtime.common.retry;

/**
 * One retry sequence: each failed attempt calls doBackOff(), which waits and tells whether
 * another attempt may be made.
 */
public interface BackOffPolicy {

	/**
	 * Waits before the next attempt. Returns false, without waiting, once the policy allows no
	 * further attempt, and false when the wait is interrupted (the interrupt flag is kept).
	 */
	boolean doBackOff();

	/** The back-offs done so far. */
	int getNumberOfAttempts();
}
