/*
 * Wraps a UserDelegate's login and logout in a bounded retry loop: login is tried up to retryCount
 * times, with a sleep of waitTime between failures, and the last failure is rethrown wrapped in a
 * new Exception. RunAJobPlugin builds one per run, calls loginWithRetries before any task work and
 * calls logout at the end.
 */
package com.valmeto.saas.utilities.plugins;

import com.valmeto.saas.delegate.UserDelegate;
import com.valmeto.saas.utilities.plugin.util.WaitUtil;
import com.valmeto.saas.utils.Configuration;

import java.util.Date;

import org.apache.log4j.Logger;

public class UserHandler {
	private final static Logger LOG = Logger.getLogger(UserHandler.class);

	/**
	 * retryCount and waitTime come from the plugin's restenv.properties settings.
	 */
	private UserDelegate userDelegate;
	private int retryCount;
	private long waitTime;

	UserHandler(UserDelegate userDelegate, int retryCount, long waitTime) {
		this.userDelegate = userDelegate;
		this.retryCount = retryCount;
		this.waitTime = waitTime;
	}

	/**
	 * log in to Cloud, retrying on failure
	 * 
	 * @return true if the login succeeded
	 * @throws Exception when all login attempts failed
	 */

	public boolean loginWithRetries(Configuration config) throws Exception {
		boolean loginSuccessFlag = false;
		int loginFailureCount = 0;

		// *** Log in to Informatica Cloud ***
		while (loginFailureCount < retryCount && !loginSuccessFlag) {
			try {

				// login
				userDelegate.login(config.getUsername(), config.getPassword());

				loginSuccessFlag = true;
				LOG.info("Logged in at " + new java.util.Date());
			} catch (Exception e) {
				loginFailureCount++;

				loginSuccessFlag = handleLoginFailure(loginFailureCount, e);

			}
		}

		return loginSuccessFlag;
	}

	/**
	 * Returns false so the loop tries again after sleeping waitTime; on the retryCount-th failure
	 * it throws instead, e.g. with retryCount 3 the third failure throws without a further wait.
	 */
	private boolean handleLoginFailure(int loginFailureCount, Exception e) throws Exception {
		LOG.info("Error while trying to log in. Attempt: " + loginFailureCount);
		boolean loginSuccessFlag = false;

		if (loginFailureCount >= retryCount) {
			LOG.info("Login failed after " + retryCount + " retries.");
			throw new Exception(e);
		}

		WaitUtil.waitForTime(waitTime);

		LOG.debug(e.getLocalizedMessage(), e);
		LOG.error(e.getLocalizedMessage());
		return loginSuccessFlag;
	}

	/**
	 * Logout of cloud
	 * 
	 */
	public void logout() {

		userDelegate.logout();
		LOG.info("Logged out at " + new java.util.Date());
	}
}
