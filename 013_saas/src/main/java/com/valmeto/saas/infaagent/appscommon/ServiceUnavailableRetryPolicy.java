/*
 * Retry decision for a failed REST call: an HTTP 503 answer is always retried, and anything else,
 * such as other statuses or errors without a status, goes to the wrapped policy, so policies
 * chain; wrapped around RetryPolicy.NO_RETRY it retries a 503 only.
 */
package com.valmeto.saas.infaagent.appscommon;

import com.valmeto.saas.rest.client.spring.RetryPolicy;

import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * Retries a 503 (Service Unavailable); any other failure is left to the given policy.
 */
public class ServiceUnavailableRetryPolicy implements RetryPolicy {

	private final RetryPolicy delegate;

	public ServiceUnavailableRetryPolicy(RetryPolicy delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean canRetry(URI uri, HttpMethod httpMethod, RestClientException e) {
		if (e instanceof HttpStatusCodeException
				&& ((HttpStatusCodeException) e).getStatusCode().value() == HttpStatus.SERVICE_UNAVAILABLE.value()) {
			return true;
		}
		// Not a 503: the delegate's answer is final, so with NO_RETRY the call gives up.
		return delegate.canRetry(uri, httpMethod, e);
	}

}
