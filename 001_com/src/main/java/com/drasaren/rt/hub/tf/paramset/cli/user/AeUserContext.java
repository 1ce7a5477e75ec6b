/*
 * Carries session state (session id, token and server URL) that AeParamSetTask hands, with the
 * configuration, to the delegate factory. All fields start null and are filled through setters.
 */
package com.drasaren.rt.hub.tf.paramset.cli.user;

/**
 * User Context object related to the user's session
 * 
 *
 */
public class AeUserContext {
	
	private String mSessionId;
	private String mServerUrl;
	private String mSessionIdToken;
	
	public AeUserContext(){
		
	}
	
	public String getSessionId() {
		return mSessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}
	
	public String getServerUrl() {
		return mServerUrl;
	}
	
	public void setServerUrl(String serverUrl) {
		this.mServerUrl = serverUrl;
	}

	public String getSessionIdToken() {
		return mSessionIdToken;
	}

	public void setSessionIdToken(String sessionIdToken) {
		this.mSessionIdToken = sessionIdToken;
	}
	
}
