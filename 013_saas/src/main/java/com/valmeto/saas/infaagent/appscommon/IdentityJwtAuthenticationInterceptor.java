package com.valmeto.saas.infaagent.appscommon;

import com.valmeto.saas.infaagent.agentcore.impls.TokenCredentials;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sends the token manager's current JWT as the Authorization header, as it is (the tunnel sends it
 * the same way), and sends requests to the logical hosts of the agent services to the token's pod.
 */
public class IdentityJwtAuthenticationInterceptor implements ClientHttpRequestInterceptor {

	private final JwtTokenManager jwtTokenManager;

	public IdentityJwtAuthenticationInterceptor(JwtTokenManager jwtTokenManager) {
		this.jwtTokenManager = jwtTokenManager;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		final SessionManager.Session<TokenCredentials> token = jwtTokenManager.getToken();
		final HttpRequest sent = IdentityServiceAuthenticationInterceptor.toPod(request, token.getEndpoint());
		sent.getHeaders().set("Authorization", token.getCredentials().getToken());
		return execution.execute(sent, body);
	}

}
