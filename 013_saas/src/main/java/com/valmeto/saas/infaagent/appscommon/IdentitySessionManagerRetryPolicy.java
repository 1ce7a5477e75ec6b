package com.valmeto.saas.infaagent.appscommon;

import com.valmeto.saas.rest.client.spring.RetryPolicy;

import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * On a 401 drops the session, so the next attempt logs in again, and retries; any other failure is
 * left to the given policy (by default: retry a 503 only).
 */
public class IdentitySessionManagerRetryPolicy implements RetryPolicy {

	private final SessionManager sessionManager;
	private final RetryPolicy delegate;

	public IdentitySessionManagerRetryPolicy(SessionManager sessionManager) {
		this(sessionManager, new ServiceUnavailableRetryPolicy(RetryPolicy.NO_RETRY));
	}

	public IdentitySessionManagerRetryPolicy(SessionManager sessionManager, RetryPolicy delegate) {
		this.sessionManager = sessionManager;
		this.delegate = delegate;
	}

	@Override
	public boolean canRetry(URI uri, HttpMethod httpMethod, RestClientException e) {
		if (sessionManager != null && isUnauthorized(e)) {
			sessionManager.invalidateSession();
			return true;
		}
		return delegate.canRetry(uri, httpMethod, e);
	}

	static boolean isUnauthorized(RestClientException e) {
		return e instanceof HttpStatusCodeException
				&& ((HttpStatusCodeException) e).getStatusCode().value() == HttpStatus.UNAUTHORIZED.value();
	}

}
