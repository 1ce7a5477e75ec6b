package com.drasaren.rt.hub.tf.paramset.cli.delegate;

import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/***************************************************************************
 * AeLegacyICSUserDelegate provides user related functions for the legacy ICS server.   
 **************************************************************************/
public class AeLegacyICSUserDelegate extends AeBaseDelegate implements IAeUserDelegate {
	
	//Json fields
	private static final String REQUEST_TYPE = "@type";
	private static final String LOGIN = "login";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String LOGIN_API_PATH = "/v2/user/login";
	private static final String LOGOUT_API_PATH = "/v2/user/logout";
	private static final String ICS_SESSION_ID = "icSessionId";
	private static final String SERVER_URL_TEXT = "serverUrl";
	
	/*************************************************************************
	 * Constructor.
	 * 
	 * @param aConfiguration
	 * @param aOm
	 * @param aContext
	 *************************************************************************/
	public AeLegacyICSUserDelegate(AeConfiguration aConfiguration, ObjectMapper aOm, AeUserContext aContext) {
		super(aConfiguration, aOm, aContext);
	}

	/**
	 * Login to the server and create a user session.
	 * 
	 * @param aUserName
	 * 		User login name
	 * @param aPassword
	 * 		User password
	 * @return
	 * 		The response from the server
	 */
	@Override
	public JsonNode login(String aUserName, String aPassword) {
		// Clears any earlier server URL and session, so the login goes to the configured base
		// without a stale session header.
		resetContext();

		ObjectNode node = mObjectMapper.createObjectNode();
		// The request body is {"@type":"login","username":...,"password":...}.
		node.put(REQUEST_TYPE, LOGIN);
		node.put(USERNAME, aUserName);
		node.put(PASSWORD, aPassword);
		
		// Sent to the configured base plus "/api/v2/user/login", since the context server URL was
		// just cleared.
		JsonNode user = doPost(LOGIN_API_PATH, node);
		updateContext(user);
		return user;
	}
	
	/**
	 * Logout user and destroy the user session.
	 * 
	 * @return
	 * 		The response from the server
	 */
	@Override
	public JsonNode logout() {
		// Resolves against the server URL stored at login, so it must follow a successful login.
		// The session stays in the context afterwards.
		return doPost(LOGOUT_API_PATH );
	}
	
	/**
	 * Extract session data and save as part of the active context.
	 * 
	 * @param aUser
	 * 		The user response to extract from the session data from
	 */
	private void updateContext(JsonNode aUser) {
		// The response must contain icSessionId and serverUrl. Later relative calls go to that
		// server URL, e.g. serverUrl + "/api/v2/user/logout".
		String sessionId = aUser.get(ICS_SESSION_ID).asText();
		String serverUrl = aUser.get(SERVER_URL_TEXT).asText();
		
		mContext.setServerUrl(serverUrl);
		mContext.setSessionId(sessionId);		
	}
	
	/**
	 * Reset user context upon login.
	 */
	protected void resetContext() {
		mContext.setServerUrl(null);
		mContext.setSessionId(null);
	}
}
