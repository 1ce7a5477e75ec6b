package com.valmeto.saas.infaagent.appscommon;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sends the service label (InfaAgent.X-INFA-SERVICE-LABEL) as the X-INFA-SERVICE-LABEL header, so
 * the cloud routes the agent to services of a compatible release.
 */
public class CompatibleReleaseLabelInterceptor implements ClientHttpRequestInterceptor {

	private final String label;

	public CompatibleReleaseLabelInterceptor(String label) {
		this.label = label;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		request.getHeaders().set("X-INFA-SERVICE-LABEL", label);
		return execution.execute(request, body);
	}

}
