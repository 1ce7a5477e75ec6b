/*
 * Base for failures with an error status; subclasses supply the response's status code, headers
 * and raw body bytes.
 */
package com.valmeto.saas.rest.client;

/**
 * The server answered with an error status.
 */
@SuppressWarnings("serial")
public abstract class HttpStatusCodeException extends HttpClientException {

	public HttpStatusCodeException(Throwable cause) {
		super(cause);
	}

	public abstract int getStatusCode();

	public abstract HttpHeaders getHttpHeaders();

	public abstract byte[] getResponseBody();

}
