package com.valmeto.saas.infaagent.commons.impls;

import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.AgentServiceUtils;
import com.valmeto.saas.infaagent.appscommon.AuthenticatedAgentApplicationContext;
import com.valmeto.saas.infaagent.appscommon.SessionManager;

/**
 * The agent's identity-service session, logged in with its authId and password when first needed
 * and again after it is dropped. Made once per process, it registers itself as the process's
 * session manager.
 */
public class IdentitySessionManagerImpl implements SessionManager {

	private final MaService maService;
	private final AgentProperties agentProperties;
	private Session<IdentitySessionCredentials> session;

	public IdentitySessionManagerImpl(MaService maService, AgentProperties agentProperties) {
		this.maService = maService;
		this.agentProperties = agentProperties;
		AuthenticatedAgentApplicationContext.setSessionManager(this);
	}

	@Override
	public synchronized Session<IdentitySessionCredentials> getSession() {
		if (session == null) {
			final AgentServiceUtils.AgentSessionInfo info = AgentServiceUtils.getAgentSessionInfo(maService,
					agentProperties.getPodUrl(), agentProperties.getAuthId(), agentProperties.getDecryptedPassword());
			session = new Session<>(info.getPodEndPoint(), new IdentitySessionCredentials(info.getSessionId()));
		}
		return session;
	}

	@Override
	public synchronized void invalidateSession() {
		session = null;
	}

}
