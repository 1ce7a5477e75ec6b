package com.valmeto.saas.infaagent.appscommon;

import com.valmeto.saas.infaagent.commons.impls.IdentitySessionCredentials;

/**
 * Keeps the agent's identity-service session: logs in when there is none.
 */
public interface SessionManager {

	/** The current session, after a login if there was none. */
	Session<IdentitySessionCredentials> getSession();

	/** Drops the current session (the cloud refused it); the next getSession logs in again. */
	void invalidateSession();

	/** A log-in: the pod endpoint it gave and the credentials to send. */
	final class Session<C> {
		private final String endpoint;
		private final C credentials;

		public Session(String endpoint, C credentials) {
			this.endpoint = endpoint;
			this.credentials = credentials;
		}

		public String getEndpoint() {
			return endpoint;
		}

		public C getCredentials() {
			return credentials;
		}
	}

}
