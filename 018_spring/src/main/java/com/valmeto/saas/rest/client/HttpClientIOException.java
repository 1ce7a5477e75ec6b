package com.valmeto.saas.rest.client;

/**
 * The request could not be carried out: connection refused, timeout and the like.
 */
@SuppressWarnings("serial")
public class HttpClientIOException extends HttpClientException {

	public HttpClientIOException(Throwable cause) {
		super(cause);
	}

}
