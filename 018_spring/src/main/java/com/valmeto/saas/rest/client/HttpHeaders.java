package com.valmeto.saas.rest.client;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Headers of a request or response, independent of the HTTP library underneath.
 */
public interface HttpHeaders {

	Collection<String> getHeader(String headerName);

	Set<Map.Entry<String, List<String>>> getAllHeaders();

}
