package com.valmeto.saas.rest.client;

/**
 * Decides whether a failed RestClient request is sent again.
 */
public interface HttpRequestRetryHandler {

	boolean retry(HttpClientException exception, boolean requestSent);

}
