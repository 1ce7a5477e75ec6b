/*
 * Hands out a new ConstantBackOffPolicy on each call with the same limits, so each retry sequence
 * counts its attempts from zero; a negative maxAttempts allows any number of retries.
 */
package com.valmeto.runtime.common.retry;

public class ConstantBackOffPolicyFactory implements BackOffPolicyFactory {

	private final int maxAttempts;
	private final int waitMillis;

	public ConstantBackOffPolicyFactory(int maxAttempts, int waitMillis) {
		this.maxAttempts = maxAttempts;
		this.waitMillis = waitMillis;
	}

	@Override
	public BackOffPolicy createPolicy() {
		return new ConstantBackOffPolicy(maxAttempts, waitMillis);
	}
}
