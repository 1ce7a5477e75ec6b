package com.valmeto.saas.rest.client;

/**
 * Request handed to a RestClient. With no URL the client asks its load balancer for a node and
 * uses http or https as usesHttps says.
 */
public interface HttpRequest {

	HttpHeaders getHeaders();

	Object getPayload();

	String getUrl();

	boolean usesHttps();

	String getPath();

	String getQueryParameters();

	String getMethod();

}
