package com.valmeto.runtime.common.retry;

/**
 * Waits initialMillis before the first retry and twice the previous wait before each later one,
 * never more than maxMillis; at most maxAttempts retries (a negative maxAttempts allows any
 * number).
 */
public class BoundedExponentialBackOffPolicy extends ConstantBackOffPolicy {

	private final long maxMillis;
	private long backOffTime;

	public BoundedExponentialBackOffPolicy(int maxAttempts, long initialMillis, long maxMillis) {
		super(maxAttempts, initialMillis);
		this.maxMillis = maxMillis;
		this.backOffTime = Math.min(initialMillis, maxMillis);
	}

	/** The wait before the next retry. */
	public long getBackOffTime() {
		return backOffTime;
	}

	@Override
	public boolean doBackOff() {
		boolean retry = super.doBackOff();
		if (retry) {
			backOffTime = Math.min(backOffTime * 2, maxMillis);
		}
		return retry;
	}

	@Override
	protected long nextWait() {
		return backOffTime;
	}
}
