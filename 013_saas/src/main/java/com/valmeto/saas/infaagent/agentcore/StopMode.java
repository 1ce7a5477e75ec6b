package com.valmeto.saas.infaagent.agentcore;

/**
 * @enum StopMode
 * <p>
 * Helps indicate the reason for stopping a Java Agent.
 */
public enum StopMode {
	/**
	 * Reordering constants changes their ordinal values and compareTo order.
	 */
	USER_REQUEST,
	UPGRADE,
	AUTHENTICATION_ERROR,
	CLOUD_REQUEST_STOP,
	CLOUD_REQUEST_RESTART,
	RECONFIGURE,
	CONFIGURE_ERROR_STOP,
	CONFIG_CHANGE_RESTART
}
