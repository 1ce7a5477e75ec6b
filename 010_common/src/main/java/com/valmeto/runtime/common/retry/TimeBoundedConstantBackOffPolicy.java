package com.valmeto.runtime.common.retry;

/**
 * A constant back-off that also ends when its time is up: no retry starts once timeoutMillis
 * have passed since the policy was made. With (maxAttempts, waitMillis) the time allowed is
 * maxAttempts x waitMillis, so slow attempts use up the retries too.
 */
public class TimeBoundedConstantBackOffPolicy extends ConstantBackOffPolicy {

	private final long deadline;

	public TimeBoundedConstantBackOffPolicy(int maxAttempts, int waitMillis) {
		this(maxAttempts, waitMillis, (long) maxAttempts * waitMillis);
	}

	TimeBoundedConstantBackOffPolicy(int maxAttempts, long waitMillis, long timeoutMillis) {
		super(maxAttempts, waitMillis);
		this.deadline = System.currentTimeMillis() + timeoutMillis;
	}

	@Override
	public boolean doBackOff() {
		return System.currentTimeMillis() < deadline && super.doBackOff();
	}
}
