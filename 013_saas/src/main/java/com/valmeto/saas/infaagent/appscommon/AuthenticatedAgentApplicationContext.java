package com.valmeto.saas.infaagent.appscommon;

/**
 * The session manager of this process, set when it is made, for the parts that are not handed one.
 */
public final class AuthenticatedAgentApplicationContext {

	private static volatile SessionManager sessionManager;

	private AuthenticatedAgentApplicationContext() {
	}

	public static void setSessionManager(SessionManager manager) {
		sessionManager = manager;
	}

	public static SessionManager getSessionManager() {
		return sessionManager;
	}

	/** The pod endpoint of the current session (logs in if there is none). */
	public static String getPodUrl() {
		return sessionManager.getSession().getEndpoint();
	}

}
