package com.drasaren.rt.hub.tf.paramset.cli.delegate;

import com.drasaren.rt.hub.tf.paramset.cli.user.AeUserContext;
import com.drasaren.rt.hub.tf.paramset.cli.utils.AeConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang.StringUtils;

/***************************************************************************
 * AeFlorenceUserDelegate provides user related functions for Active Florence server.
 **************************************************************************/
public class AeFlorenceUserDelegate extends AeBaseDelegate implements IAeUserDelegate {
	
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String INTERNAL_LOGIN_API_PATH = "/v3/InternalLogin";
	private static final String LOGOUT_API_PATH = "/api/v3/Logout";
	private static final String USER_INFO = "userInfo";
	private static final String SESSION_ID = "sessionId";
	private static final String DEFAULT_SAAS_URL = "http://localhost:16006/saas";
	private static final String SERVER_URL_TEXT = "serverUrl";
	private static final String SAAS_API_PATH = "/saas";
	private static final String IDS_SESSION_ID = "IDS-SESSION-ID";
	
	/*************************************************************************
	 * Constructor
	 *************************************************************************/
	public AeFlorenceUserDelegate(AeConfiguration aConfiguration, ObjectMapper aOm, AeUserContext aContext) {
		super(aConfiguration, aOm, aContext);
	}

	/**
	 * Login to the server and create a user session.
	 * 
	 * @param aLogin
	 * 		User login name
	 * @param aPassword
	 * 		User password
	 * @return
	 * 		The response from the server
	 */
	@Override
	public JsonNode login(String aLogin, String aPassword) {
		ObjectNode node = mObjectMapper.createObjectNode();
		node.put(USERNAME, aLogin);
		node.put(PASSWORD, aPassword);
			
		// Relative path, sent to the context server URL or the configured base plus
		// "/api/v3/InternalLogin".
		JsonNode user = doPost(INTERNAL_LOGIN_API_PATH, node);
		// Expects a non-empty response with userInfo.sessionId, plus serverUrl when no SaaS URL is
		// configured.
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
		// Cleared so the logout path resolves against the configured base, unless maUrl is an
		// absolute URL used as given.
		mContext.setServerUrl(null);
		return doPost((mConfiguration.getMaUrl() != null ? StringUtils.removeEnd(mConfiguration.getMaUrl(), "/"): "") + LOGOUT_API_PATH );
	}

	/**
	 * Extract session data and save as part of the active context.
	 * 
	 * @param aUser
	 * 		The user response to extract from the session data from
	 */
	private void updateContext(JsonNode aUser) {
		JsonNode idsUser = aUser.get(USER_INFO);
		String sessionId = idsUser.get(SESSION_ID).asText();
		String serverUrl = mConfiguration.getFlSaasUrl();
		if(serverUrl == null || DEFAULT_SAAS_URL.equals(serverUrl)) {
			String saasUrl = aUser.get(SERVER_URL_TEXT).asText() + SAAS_API_PATH;		
			mConfiguration.setFlSaasUrl(saasUrl);
			serverUrl = saasUrl;
		}
		mContext.setSessionId(sessionId);	
		// From now on the session id is sent under this header instead of "icSessionId".
		mContext.setSessionIdToken(IDS_SESSION_ID);
		mContext.setServerUrl(serverUrl);
	}

}
