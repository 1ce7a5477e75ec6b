/*
 * Holds the user id and password that an agent presents as tunnel credentials, returned unchanged
 * through the Credentials accessors.
 */
package com.valmeto.cloud.common.tunnel.impls;

import com.valmeto.cloud.common.tunnel.Credentials;

public class AgentCredentialsImpl implements Credentials {
    private final String agentId;
    private final String agentPassword;

    public AgentCredentialsImpl(final String agentId, final String agentPassword) {
        this.agentId = agentId;
        this.agentPassword = agentPassword;
    }

    @Override
    public String getUser() {
        return agentId;
    }

    @Override
    public String getPassword() {
        return agentPassword;
    }

    /**
     * The string shows only the agent id, so logging this object does not print the password.
     */
    @Override
    public String toString() {
        return "AgentCredentialsImpl [agentId=" + agentId + "]";
    }
}
