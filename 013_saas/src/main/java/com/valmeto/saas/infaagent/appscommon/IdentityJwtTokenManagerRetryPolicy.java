package com.valmeto.saas.infaagent.appscommon;

import com.valmeto.saas.rest.client.spring.RetryPolicy;

import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestClientException;

/**
 * On a 401 drops the JWT, so the next attempt gets a new one, and retries; any other failure is
 * left to the given policy (by default: retry a 503 only).
 */
public class IdentityJwtTokenManagerRetryPolicy implements RetryPolicy {

	private final JwtTokenManager jwtTokenManager;
	private final RetryPolicy delegate;

	public IdentityJwtTokenManagerRetryPolicy(JwtTokenManager jwtTokenManager) {
		this(jwtTokenManager, new ServiceUnavailableRetryPolicy(RetryPolicy.NO_RETRY));
	}

	public IdentityJwtTokenManagerRetryPolicy(JwtTokenManager jwtTokenManager, RetryPolicy delegate) {
		this.jwtTokenManager = jwtTokenManager;
		this.delegate = delegate;
	}

	@Override
	public boolean canRetry(URI uri, HttpMethod httpMethod, RestClientException e) {
		if (jwtTokenManager != null && IdentitySessionManagerRetryPolicy.isUnauthorized(e)) {
			jwtTokenManager.invalidateToken();
			return true;
		}
		return delegate.canRetry(uri, httpMethod, e);
	}

}
