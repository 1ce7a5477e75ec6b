package com.valmeto.saas.rest.client;

/**
 * A RestClient call failed, either on the way (I/O) or with an error status.
 */
@SuppressWarnings("serial")
public class HttpClientException extends Exception {

	public HttpClientException(Throwable cause) {
		super(cause);
	}

}
