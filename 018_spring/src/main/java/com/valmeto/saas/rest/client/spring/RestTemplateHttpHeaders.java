/*
 * Adapts a Spring HttpHeaders map to the client's HttpHeaders interface, sending each lookup
 * straight to the wrapped map instead of copying it.
 */
package com.valmeto.saas.rest.client.spring;

import com.valmeto.saas.rest.client.HttpHeaders;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RestTemplateHttpHeaders implements HttpHeaders {
	
	private final org.springframework.http.HttpHeaders headers;

	public RestTemplateHttpHeaders(final org.springframework.http.HttpHeaders headers) {
		this.headers = headers;
	}

	public Collection<String> getHeader(String headerName) {
		// Returns null when the map has no entry for the name.
		return headers.get(headerName);
	}

	public Set<Map.Entry<String, List<String>>> getAllHeaders() {
		return headers.entrySet();
	}

}
