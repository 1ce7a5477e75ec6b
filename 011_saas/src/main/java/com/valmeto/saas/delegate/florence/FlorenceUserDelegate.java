/*
 * Logs in and out against the v3 endpoints, and on login fills the shared context with the session
 * id, a fixed token label and the saas server URL.
 */
package com.valmeto.saas.delegate.florence;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.BaseDelegate;
import com.valmeto.saas.delegate.IUserDelegate;
import com.valmeto.saas.utils.Configuration;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FlorenceUserDelegate extends BaseDelegate implements IUserDelegate {

    private static final Logger LOG = Logger.getLogger(FlorenceUserDelegate.class);

    public FlorenceUserDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
        super(configuration, om, context);
    }

	@Override
	public JsonNode login(String login, String password) {
        ObjectNode node = objectMapper.createObjectNode();
        node.put("username", login);
        node.put("password", password);
        JsonNode user = doPost("/v3/InternalLogin", node);
		updateContext(user);
        return user;
	}

	@Override
    public JsonNode logout() {
        context.setServerUrl(null);
        JsonNode logoutResult = doPost((configuration.getMaUrl() != null ? StringUtils.removeEnd(configuration.getMaUrl(), "/") : "") + "/api/v3/Logout");
        LOG.info("Logged OUT");
        return logoutResult;
    }

    private void updateContext(JsonNode user) {
        JsonNode idsUser = user.get("userInfo");
        String sessionId = idsUser.get("sessionId").asText();
        String serverUrl = configuration.getFlSaasUrl();
        if (serverUrl == null || "http://localhost:16006/saas".equals(serverUrl)) {
        	String saasUrl = user.get("serverUrl").asText() + "/saas";
        	LOG.info("SaaS URL was not set. Using SaaS URL: " + saasUrl);
        	configuration.setFlSaasUrl(saasUrl);
        	serverUrl = saasUrl;
		}
		context.setSessionId(sessionId);
		context.setSessionIdToken("IDS-SESSION-ID");
        context.setServerUrl(serverUrl);
        LOG.info("Logged IN");
    }
}
