package com.valmeto.runtime.common.application;

/**
 * How often a failed application is restarted and how long to wait before each restart.
 */
public interface RestartProps {

	long getMaxAttempts();

	/** Seconds. */
	long getWaitPeriod();

	long getWaitPeriodMillis();
}
