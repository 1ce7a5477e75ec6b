/*
 * Signs a user in or out, or registers one, by posting JSON to the /v2/user endpoints through the
 * inherited doPost. login and loginSf first clear the session id and server URL in the shared
 * context. They then copy the session id and server URL from the response into it, so later
 * delegates built on the same UserContext use that session.
 */
package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

public class LegacyICSUserDelegate extends BaseDelegate implements IUserDelegate {

    public LegacyICSUserDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
        super(configuration, om, context);
    }

    /**
     * Logs in and stores the returned "icSessionId" and "serverUrl" in the context.
     */
    @Override
    public JsonNode login(String login, String password) {
        resetContext();
        ObjectNode node = objectMapper.createObjectNode();
        node.put("@type", "login");
        node.put("username", login);
        node.put("password", password);
        JsonNode user = doPost("/v2/user/login", node);
        updateContext(user);
        return user;
    }

    @Override
    public JsonNode logout() {
        return doPost("/v2/user/logout");
    }

    public JsonNode loginSf(String sessionId, String sfServerUrl) {
        resetContext();
        ObjectNode node = objectMapper.createObjectNode();
        node.put("@type", "login");
        node.put("sfSessionId", sessionId);
        node.put("sfServerUrl", sfServerUrl);
        JsonNode user = doPost("/v2/user/loginSf", node);
        updateContext(user);
        return user;
    }

    /**
     * Clears the context but, unlike the login methods, stores nothing from the response.
     */
    public JsonNode register(JsonNode user) {
        resetContext();
        user = doPost("/v2/user/register", user);
        return user;
    }

    /**
     * Fails with a NullPointerException if the response lacks "icSessionId" or "serverUrl", since
     * JsonNode.get returns null for a missing field.
     */
    private void updateContext(JsonNode user) {
        String sessionId = user.get("icSessionId").asText();
        String serverUrl = user.get("serverUrl").asText();
        context.setServerUrl(serverUrl);
        context.setSessionId(sessionId);
    }

    protected void resetContext() {
        context.setServerUrl(null);
        context.setSessionId(null);
    }

}
