package com.valmeto.saas.rest.client;

/**
 * Called around every attempt of a RestClient request; response is null when the attempt failed.
 */
public interface HttpClientMetricsCollector {

	void beforeExecute(HttpRequest request);

	void afterExecute(HttpRequest request, HttpResponse<?> response);

}
