package com.valmeto.saas.infaagent.commons.impls;

/**
 * The session id of an identity-service login, sent as IDS-SESSION-ID.
 */
public class IdentitySessionCredentials {

	private final String sessionId;

	public IdentitySessionCredentials(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

}
