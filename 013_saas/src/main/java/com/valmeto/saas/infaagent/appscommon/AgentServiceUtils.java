package com.valmeto.saas.infaagent.appscommon;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.saas.app.api.agent.v1.AgentService;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.app.api.services.UserLogin;
import com.valmeto.saas.common.util.HttpUtil;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

/**
 * Logs the agent in with its authId and password, and builds the AgentService client that carries
 * the resulting session.
 */
public final class AgentServiceUtils {

	/** What a login gives: session id, pod endpoint (a base URL) and JWT. */
	public static final class AgentSessionInfo {
		private final String sessionId;
		private final String podEndPoint;
		private final String jwtToken;

		AgentSessionInfo(String sessionId, String podEndPoint, String jwtToken) {
			this.sessionId = sessionId;
			this.podEndPoint = podEndPoint;
			this.jwtToken = jwtToken;
		}

		public String getSessionId() {
			return sessionId;
		}

		public String getPodEndPoint() {
			return podEndPoint;
		}

		public String getJwtToken() {
			return jwtToken;
		}
	}

	private AgentServiceUtils() {
	}

	/**
	 * A non-empty podUrl is kept as the pod endpoint; otherwise it is the base of the serverUrl the
	 * login returns.
	 */
	public static AgentSessionInfo getAgentSessionInfo(MaService maService, String podUrl, String authId, String password) {
		final JsonNode json = maService.userInternalLogin(new UserLogin(authId, password));
		final String podEndPoint = StringUtil.isNullOrEmpty(podUrl) ? HttpUtil.getBaseURL(json.findValue("serverUrl").asText()) : podUrl;
		final JsonNode jwtToken = json.findValue("jwtToken");
		return new AgentSessionInfo(json.findValue("sessionId").asText(), podEndPoint, jwtToken == null ? null : jwtToken.asText());
	}

	public static AgentService createAgentService(MaService maService, AgentProperties agentProperties) {
		return createAgentService(getAgentSessionInfo(maService, agentProperties.getPodUrl(), agentProperties.getAuthId(),
				agentProperties.getDecryptedPassword()));
	}

	public static AgentService createAgentService(AgentSessionInfo agentSessionInfo) {
		return RestTemplateBuilder.builder()
				.withInterceptor((request, body, execution) -> {
					request.getHeaders().set(IdentityServiceAuthenticationInterceptor.SESSION_HEADER, agentSessionInfo.getSessionId());
					return execution.execute(request, body);
				})
				.buildFromSpringMVC(AgentService.class, agentSessionInfo.getPodEndPoint() + "/runtime");
	}

}
