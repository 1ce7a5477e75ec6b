package com.valmeto.runtime.common.retry;

/**
 * Each policy retries every intervalMillis until timeoutMillis have passed since it was made.
 */
public class TimeBoundedBackOffPolicyFactory implements BackOffPolicyFactory {

	private final long timeoutMillis;
	private final long intervalMillis;

	public TimeBoundedBackOffPolicyFactory(long timeoutMillis, long intervalMillis) {
		this.timeoutMillis = timeoutMillis;
		this.intervalMillis = intervalMillis;
	}

	@Override
	public BackOffPolicy createPolicy() {
		return new TimeBoundedConstantBackOffPolicy(-1, intervalMillis, timeoutMillis);
	}
}
