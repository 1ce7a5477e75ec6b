package com.valmeto.saas.sluseragentconfig.parser.utils;

/**
 * The AzureCopyHandlerUtils provides helper methods to do Azure service principal login only once while downloading files using Azure Copyhandler
 */
public class AzureCopyHandlerUtils {

	private static int loginCounter = 0;
	
	private static final Object lock = new Object();
	
	/**
	 * Check the service principal login is already performed.
	 * @return true if service principal login is not done already else returns false.
	 */
	public static boolean doAzureServicePrincipalLogin() {
		// Fast path skips the lock once any caller has already claimed the login.
		if (loginCounter > 0) return false;
		synchronized(lock) {
			// Checked again under the lock so that only one caller ever gets true, even when
			// several pass the fast path together.
			if (loginCounter == 0) {
				loginCounter++;
				return true;
			}
		}
		return false;
	}

}
