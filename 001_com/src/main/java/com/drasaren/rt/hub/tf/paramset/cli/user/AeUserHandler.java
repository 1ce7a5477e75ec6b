package com.drasaren.rt.hub.tf.paramset.cli.user;

import com.drasaren.rt.hub.tf.paramset.cli.AeMessages;
import com.drasaren.rt.hub.tf.paramset.cli.delegate.AeUserDelegate;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeWaitUtil;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 
 * User Handler to send login/logout requests
 * through the user delegate
 * 
 *
 */
public class AeUserHandler {

	private static final Logger sLogger = Logger.getLogger(AeUserHandler.class);

	private AeUserDelegate mUserDelegate;
	private int mRetryCount;
	private long mWaitTime;

	public AeUserHandler(AeUserDelegate aUserDelegate, int aRetryCount, long aWaitTime) {
		this.mUserDelegate = aUserDelegate;
		this.mRetryCount = aRetryCount;
		this.mWaitTime = aWaitTime;
	}

	/**
	 * Try to perform the userdelegate for login request with the
	 * retry count given to this handler
	 * 
	 * @param aConfig
	 * @return
	 * @throws Exception
	 */
	public boolean loginWithRetries(AeConfiguration aConfig) throws Exception {

		boolean loginSuccessFlag = false; // will be made true when login successful
		int loginFailureCount = 0;

		// Returns true or throws. With mRetryCount 3, failures 1 and 2 wait and retry and failure
		// 3 throws, so there are at most 3 attempts. A negative count makes no attempt and returns
		// false.
		while (loginFailureCount <= mRetryCount && !loginSuccessFlag) {

			try {
				mUserDelegate.login(aConfig.getUsername(), aConfig.getPassword());
				loginSuccessFlag = true;

				if (sLogger.isDebugEnabled()) {
					sLogger.debug(AeMessages.format("AeUserHandler.LOGIN_AT", new Date()));
				}

			} catch (Exception e) {
				loginFailureCount++;
				loginSuccessFlag = this.handleLoginFailure(loginFailureCount, e);
			}

		}

		return loginSuccessFlag;
	}

	/**
	 * Handle login failure in case of a login request and 
	 * perform wait and retry logic
	 * 
	 * @param aLoginFailureCount
	 * @param aException
	 * @return
	 * @throws Exception
	 */
	private boolean handleLoginFailure(int aLoginFailureCount, Exception aException) throws Exception {

		sLogger.info(AeMessages.format("AeUserHandler.ERROR_LOGIN", aLoginFailureCount));

		boolean loginSuccessFlag = false;

		// Checked before waiting, so the last failure throws without a final wait. With
		// mRetryCount 0 the first failure throws. The original exception becomes the cause.
		if (aLoginFailureCount >= mRetryCount) {
			sLogger.info(AeMessages.format("AeUserHandler.LOGIN_FAILED", mRetryCount));
			throw new Exception(aException);
		} 

		//sleep for the defined waitTime before performing the next login retry
		AeWaitUtil.waitForTime(mWaitTime);

		// full stacktrace only at debug level
		if (sLogger.isDebugEnabled()) {
			sLogger.debug(aException.getLocalizedMessage(),aException);
		}
		sLogger.error(aException.getLocalizedMessage());

		// Always false here, so the loop tries again.
		return loginSuccessFlag;
	}

	/**
	 * perform logout request to the server
	 * through the user delegate
	 */
	public void logout() {

		// The handler itself tracks no login state.
		mUserDelegate.logout();

		if (sLogger.isDebugEnabled()) {
			sLogger.debug(AeMessages.format("AeUserHandler.LOGOUT_AT", new Date()));
		}
	}

}
