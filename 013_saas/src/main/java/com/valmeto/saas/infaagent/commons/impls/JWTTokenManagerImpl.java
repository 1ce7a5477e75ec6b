/*
 * Caches one JWT with the pod endpoint its login returned: getToken logs in through
 * AgentServiceUtils with the agent's pod URL, authId and decrypted password only while no token is
 * held, and invalidateToken clears it so the next getToken logs in again. Both methods synchronize
 * on the instance, so concurrent callers share one login.
 */
package com.valmeto.saas.infaagent.commons.impls;

import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.infaagent.agentcore.impls.TokenCredentials;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.AgentServiceUtils;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.infaagent.appscommon.SessionManager.Session;

/**
 * The agent's JWT, from a login with its authId and password when first needed and again after it
 * is dropped.
 */
public class JWTTokenManagerImpl implements JwtTokenManager {

	private final MaService maService;
	private final AgentProperties agentProperties;
	private Session<TokenCredentials> token;

	public JWTTokenManagerImpl(MaService maService, AgentProperties agentProperties) {
		this.maService = maService;
		this.agentProperties = agentProperties;
	}

	@Override
	public synchronized Session<TokenCredentials> getToken() {
		if (token == null) {
			final AgentServiceUtils.AgentSessionInfo info = AgentServiceUtils.getAgentSessionInfo(maService,
					agentProperties.getPodUrl(), agentProperties.getAuthId(), agentProperties.getDecryptedPassword());
			// A login that returns no JWT leaves token null and throws, so the next call tries the
			// login again instead of caching a token without one.
			if (info.getJwtToken() == null) {
				throw new IllegalStateException("The login of agent " + agentProperties.getAuthId() + " gave no JWT");
			}
			token = new Session<>(info.getPodEndPoint(), new TokenCredentials(agentProperties.getAuthId(), info.getJwtToken()));
		}
		return token;
	}

	@Override
	public synchronized void invalidateToken() {
		token = null;
	}

}
