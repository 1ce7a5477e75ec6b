/*
 * Carries the numeric status, raw body and headers of a failed HTTP exchange, and keeps the Spring
 * exception that reported it as the cause. RestTemplateImpl raises it for both recognised and
 * unrecognised status codes.
 */
package com.valmeto.saas.rest.client.spring;

import com.valmeto.saas.rest.client.HttpHeaders;
import com.valmeto.saas.rest.client.HttpStatusCodeException;

public class RestTemplateHttpStatusCodeException extends HttpStatusCodeException {

	private final int statusCode;
	private final HttpHeaders httpHeaders;
	/**
	 * Kept and returned as the same array that was passed in.
	 */
	private final byte[] responseBody;
	
	public RestTemplateHttpStatusCodeException(final Throwable t,
			final int statusCode,
			final byte responseBody[],
			final HttpHeaders httpHeaders) {
		super(t);
		this.statusCode = statusCode;
		this.httpHeaders = httpHeaders;
		this.responseBody = responseBody;
	}
	
	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public HttpHeaders getHttpHeaders() {
		return httpHeaders;
	}

	@Override
	public byte[] getResponseBody() {
		return responseBody;
	}

}
