/*
 * Static helpers for long jobs: one sleeps for a requested time plus a ten-second margin, the
 * other renews a UserHandler's login once a session is over thirty minutes old.
 */
package com.valmeto.saas.utilities.plugin.util;

import com.valmeto.saas.utilities.plugins.UserHandler;
import com.valmeto.saas.utils.Configuration;

import org.apache.log4j.Logger;

public class WaitUtil {

	private static final Logger LOG = Logger.getLogger(WaitUtil.class);

	private static final long TEN_SECONDS = 10 * 1000L;

	public static void waitForTime(long timeToWait) {
		try {
			Thread.sleep(timeToWait + TEN_SECONDS);
		} catch (InterruptedException e) {
			// An interrupt is logged and the method returns early, skipping the rest of the sleep.
			LOG.error(e.getLocalizedMessage());
			LOG.debug(e.getLocalizedMessage(), e);
		}
	}

	public static void handleSessionTimeOut(UserHandler userHandler, Configuration config, long lastSessionTime)
			throws Exception {
		long currTime = System.currentTimeMillis();

		// Integer division truncates to whole minutes. For example, 30 min 59 s gives 30 and no
		// relogin, while 31 minutes logs out and then logs in again.
		if ((currTime - lastSessionTime) / (60 * 1000) > 30) {
			LOG.info("Long running job. Obtaining the new session id");
			userHandler.logout();
			userHandler.loginWithRetries(config);
		}
	}
}
