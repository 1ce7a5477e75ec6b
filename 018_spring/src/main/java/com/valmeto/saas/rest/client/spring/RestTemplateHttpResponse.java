/*
 * Wraps a Spring ResponseEntity as the client's HttpResponse, exposing its body, numeric status
 * and headers.
 */
package com.valmeto.saas.rest.client.spring;

import com.valmeto.saas.rest.client.HttpHeaders;
import com.valmeto.saas.rest.client.HttpResponse;

import org.springframework.http.ResponseEntity;

public class RestTemplateHttpResponse<T> implements HttpResponse<T> {
	
	private final ResponseEntity<T> response;

	public RestTemplateHttpResponse(final ResponseEntity<T> response) {
		this.response = response;
	}

	public HttpHeaders getResponseHeaders() {
		// Builds a fresh header wrapper on every call, over the entity's own headers.
		return new RestTemplateHttpHeaders(response.getHeaders());
	}

	public T getPayload() {
		return response.getBody();
	}

    public int getStatus() {
    	// Turns Spring's status object into its plain integer, e.g. 404.
    	return response.getStatusCode().value();
    }
    
}
