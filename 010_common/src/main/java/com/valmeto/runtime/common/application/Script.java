package com.valmeto.runtime.common.application;

/**
 * One of an application's deploy, start, status and stop scripts. Periods are in seconds; -1
 * means none.
 */
public interface Script {

	String script();

	int timeoutPeriod();

	int waitPeriod();

	int timeoutPeriodMillis();

	int waitPeriodMillis();
}
