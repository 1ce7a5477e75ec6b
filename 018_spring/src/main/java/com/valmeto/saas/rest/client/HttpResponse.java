package com.valmeto.saas.rest.client;

/**
 * Response of a RestClient call: status, headers and the decoded payload.
 */
public interface HttpResponse<T> {

	HttpHeaders getResponseHeaders();

	T getPayload();

	int getStatus();

}
