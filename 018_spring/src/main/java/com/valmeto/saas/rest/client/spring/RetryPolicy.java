/*
 * Decides whether a failed RestTemplate call to a given URI and method may be tried again;
 * NO_RETRY refuses every failure.
 */
package com.valmeto.saas.rest.client.spring;

import java.net.URI;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestClientException;

public interface RetryPolicy {

	boolean canRetry(URI uri, HttpMethod httpMethod, RestClientException e);

	public static RetryPolicy NO_RETRY = new RetryPolicy() {
		@Override
		public boolean canRetry(URI uri, HttpMethod httpMethod, RestClientException e) {
			return false;
		}
	};


}
