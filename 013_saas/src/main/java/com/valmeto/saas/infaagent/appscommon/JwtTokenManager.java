package com.valmeto.saas.infaagent.appscommon;

import com.valmeto.saas.infaagent.agentcore.impls.TokenCredentials;

/**
 * Keeps the agent's JWT: logs in for a new one when there is none.
 */
public interface JwtTokenManager {

	/** The current token with its pod endpoint, after a login if there was none. */
	SessionManager.Session<TokenCredentials> getToken();

	/** Drops the current token (the cloud refused it); the next getToken logs in again. */
	void invalidateToken();

}
