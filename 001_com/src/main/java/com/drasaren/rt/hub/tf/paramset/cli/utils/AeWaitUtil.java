package com.drasaren.rt.hub.tf.paramset.cli.utils;

import com.drasaren.rt.hub.tf.paramset.cli.AeMessages;
import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserHandler;

import org.apache.log4j.Logger;

public class AeWaitUtil
{
	private static final Logger sLogger = Logger.getLogger(AeWaitUtil.class);


	/**
	 * Sleeps for the given time plus ten seconds
	 * @param aTimeToWait time to wait in millis
	 */
	public static void waitForTime(long aTimeToWait)
	{
	  try
      {
	    // Ten seconds are always added, so 5000 sleeps for 15 s. A total below zero, such as
	    // -20000, makes Thread.sleep throw IllegalArgumentException.
	    Thread.sleep(aTimeToWait + 10000);
      }
      catch (InterruptedException e)
      {
    	  // On interrupt the method logs and returns early, and the caller cannot tell that the
    	  // full wait did not pass.
    	  sLogger.error(e.getLocalizedMessage());
    	  if (sLogger.isDebugEnabled())
    	  {
    		  sLogger.debug(e.getLocalizedMessage(), e);
    	  }
      }
	}

	/**
	 * when the session has been running for more than thirty minutes, logout and login again
	 *
	 * @param aConfig configuration values  provided by the user
	 * @param aUserHandler instance of AeUserHandler
	 * @param aLastSessionTime Time in millies
	 * @throws Exception if logout or login fails
	 */
	@SuppressWarnings("resource")
	public static void handleSessionTimeOut(AeUserHandler aUserHandler, AeConfiguration aConfig, long aLastSessionTime) throws Exception
	{
		long currTime = System.currentTimeMillis();
		// elapsed minutes
		if ((currTime - aLastSessionTime)/ 60000 > 30)
		{
			sLogger.info(AeMessages.getString("AeWaitUtil.LONG_RUNNING_ACTION"));
			aUserHandler.logout();
			aUserHandler.loginWithRetries(aConfig);
		}
	}
}
