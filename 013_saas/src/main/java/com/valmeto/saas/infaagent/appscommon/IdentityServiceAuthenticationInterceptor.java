package com.valmeto.saas.infaagent.appscommon;

import com.valmeto.saas.infaagent.commons.impls.IdentitySessionCredentials;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpRequestWrapper;

/**
 * Sends the session id of the session manager's current session with every request. Requests to
 * the logical hosts of the agent services go to the session's pod instead, unless the second
 * constructor argument is false.
 */
public class IdentityServiceAuthenticationInterceptor implements ClientHttpRequestInterceptor {

	public static final String SESSION_HEADER = "IDS-SESSION-ID";

	static final List<String> SERVICE_HOSTS = Arrays.asList("http://service-discovery", "http://audit-service", "http://appspec-service");

	private final SessionManager sessionManager;
	private final boolean mapServiceHosts;

	public IdentityServiceAuthenticationInterceptor(SessionManager sessionManager) {
		this(sessionManager, true);
	}

	public IdentityServiceAuthenticationInterceptor(SessionManager sessionManager, boolean mapServiceHosts) {
		this.sessionManager = sessionManager;
		this.mapServiceHosts = mapServiceHosts;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		final SessionManager.Session<IdentitySessionCredentials> session = sessionManager.getSession();
		final HttpRequest sent = mapServiceHosts ? toPod(request, session.getEndpoint()) : request;
		sent.getHeaders().set(SESSION_HEADER, session.getCredentials().getSessionId());
		return execution.execute(sent, body);
	}

	/** A request to http://service-discovery/x (or audit-service, appspec-service) goes to podUrl/x. */
	static HttpRequest toPod(HttpRequest request, String podUrl) {
		final URI uri = request.getURI();
		if (!SERVICE_HOSTS.contains(uri.getScheme() + "://" + uri.getRawAuthority())) {
			return request;
		}
		final URI podUri = URI.create(podUrl + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		return new HttpRequestWrapper(request) {
			@Override
			public URI getURI() {
				return podUri;
			}
		};
	}

}
