package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.infaagent.appscommon.Credentials;

/**
 * A user name with a token: registers the agent in token mode, and holds the agent's JWT. The token
 * is the secret, so it is also the password; there is no pod URL.
 */
public class TokenCredentials implements Credentials {

    private final String userName;
    private final String token;

    public TokenCredentials(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String getPassword() {
        return token;
    }

    @Override
    public String getPodUrl() {
        return "";
    }

}
