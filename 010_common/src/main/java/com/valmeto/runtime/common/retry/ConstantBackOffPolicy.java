package com.valmeto.runtime.common.retry;

/**
 * Waits the same time before each retry, at most maxAttempts times (a negative maxAttempts
 * allows any number).
 */
public class ConstantBackOffPolicy implements BackOffPolicy {

	private final int maxAttempts;
	private final long waitMillis;
	private int attempts;

	public ConstantBackOffPolicy(int maxAttempts, long waitMillis) {
		this.maxAttempts = maxAttempts;
		this.waitMillis = waitMillis;
	}

	@Override
	public boolean doBackOff() {
		if (maxAttempts >= 0 && attempts >= maxAttempts) {
			return false;
		}
		if (!sleep(nextWait())) {
			return false;
		}
		attempts++;
		return true;
	}

	/** The wait before the next retry. */
	protected long nextWait() {
		return waitMillis;
	}

	@Override
	public int getNumberOfAttempts() {
		return attempts;
	}

	static boolean sleep(long millis) {
		try {
			if (millis > 0) {
				Thread.sleep(millis);
			}
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
