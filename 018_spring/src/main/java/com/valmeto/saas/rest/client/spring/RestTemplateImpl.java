/*
 * Sends HttpRequest objects through a Spring RestTemplate and retries failures according to a
 * retry handler. Each attempt resolves a base URL, from the request itself or from a load
 * balancer, and then builds the full URL from the path and query. It performs the exchange and
 * wraps the result or the Spring error in the client's own types. Optional metrics hooks run
 * before and after every attempt. A single default RestTemplate is shared by all instances that
 * use no proxy and the default connection configuration.
 */
package com.valmeto.saas.rest.client.spring;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.valmeto.saas.discovery.Service;
import com.valmeto.saas.rest.client.HttpClientException;
import com.valmeto.saas.rest.client.HttpClientIOException;
import com.valmeto.saas.rest.client.HttpClientMetricsCollector;
import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.HttpRequest;
import com.valmeto.saas.rest.client.HttpRequestRetryHandler;
import com.valmeto.saas.rest.client.HttpResponse;
import com.valmeto.saas.rest.client.Proxy;
import com.valmeto.saas.rest.client.RestClient;
import com.valmeto.saas.rest.client.loadbalancer.LoadBalancerStrategy;
import com.valmeto.saas.rest.client.spring.httpclient4.HttpClient4RestTemplateFactory;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.client.UnknownHttpStatusCodeException;

public final class RestTemplateImpl implements RestClient {
	
	private static Logger LOGGER = LoggerFactory.getLogger(RestTemplateImpl.class);
	/**
	 * Assigned in the static block below, which runs before LazyHolder can first be touched, so
	 * createRestTemplate never sees it unset.
	 */
	private static RestTemplateHttpRequestFactory restTemplateHttpRequestFactory;
	
	static {
		restTemplateHttpRequestFactory = new HttpClient4RestTemplateFactory();
	}
	
    /**
     * The holder class is initialised only on first access, so the shared default template is
     * built lazily and just once.
     */
    private static class LazyHolder {
        private static final RestTemplate defaultRestTemplate = createRestTemplate(Proxy.NO_PROXY, HttpConnectionConfiguration.defaultConfiguration);
    }
    
    private static RestTemplate createRestTemplate(final Proxy proxy, final HttpConnectionConfiguration httpConnectionConfiguration) {
    	final ClientHttpRequestFactory clientFactory = restTemplateHttpRequestFactory.getClientHttpRequestFactory(proxy, httpConnectionConfiguration);
    	return new RestTemplate(clientFactory);
    }

    private RestTemplate restTemplate;
    private final Optional<LoadBalancerStrategy> loadBalancer;
    private final HttpRequestRetryHandler httpRequestRetryHandler;
    private final Optional<HttpClientMetricsCollector> httpClientMetricsCollector;

	/**
	 * Either load balancer or metrics collector may be null; wrapping them in Optional lets
	 * execute test whether they are present instead of checking for null.
	 */
	RestTemplateImpl(final LoadBalancerStrategy loadBalancer,
			final Proxy proxy,
			final HttpRequestRetryHandler httpRequestRetryHandler,
			final HttpConnectionConfiguration connectionConfiguration,
			final HttpClientMetricsCollector httpClientMetricsCollector) {
		this.loadBalancer = Optional.fromNullable(loadBalancer);
		this.httpRequestRetryHandler = httpRequestRetryHandler;
		this.httpClientMetricsCollector = Optional.fromNullable(httpClientMetricsCollector);
		// Compared by identity: only the exact NO_PROXY and defaultConfiguration instances share
		// the default template, and an equal but distinct configuration gets its own template.
		if (proxy == Proxy.NO_PROXY && connectionConfiguration == HttpConnectionConfiguration.defaultConfiguration) {
			restTemplate = LazyHolder.defaultRestTemplate;
		} else {
			restTemplate = createRestTemplate(proxy, connectionConfiguration);
		}
	}
	
	/**
	 * Copies the request headers into a Spring HttpHeaders once, then loops over attempts until
	 * one returns or the retry handler declines. A failure is offered to the handler only when it
	 * is an HttpClientException.
	 */
	public <RequestType, ResponseType> HttpResponse<ResponseType> execute(final HttpRequest request) throws HttpClientException {
		request.getHeaders().getAllHeaders();
		final HttpHeaders httpHeaders = new HttpHeaders();
		for (final Map.Entry<String, List<String>> entry : request.getHeaders().getAllHeaders()) {
			httpHeaders.put(entry.getKey(), entry.getValue());
		}
		final HttpEntity<RequestType> requestBody = new HttpEntity(request.getPayload(), httpHeaders);
		int attempt = 0;
		Service serviceNode = null;
		String url = null;
		HttpResponse<ResponseType> httpResponse = null;
		// Each pass is one attempt; the loop exits only through the return or a thrown exception.
		while (true) {
			// Re-read on every attempt, so a request without a URL goes back to the load balancer
			// and may reach a different node on a retry.
			url = request.getUrl();
	    	if (Strings.isNullOrEmpty(url)) {
	    		if (loadBalancer.isPresent()) {
	    			serviceNode = loadBalancer.get().select(null);
	    			url = request.usesHttps() ? "https://" : "http://";
	    			url += serviceNode.getAddress() + ":" + serviceNode.getPort();
	    			LOGGER.debug("Load balancer selected " + url + " for request" + request.toString());
	    		} else {
	    			// Thrown before the try block, so it is never passed to the retry handler.
	    			throw new IllegalArgumentException("URL must be specified if no load balancer is present!");
	    		}
	    	}
	    	try {
	    		if (attempt > 0) {
	    			LOGGER.info("Retry attempt [" + attempt + "] to send request to URL [" + url + "]");
	    		}
		    	if (httpClientMetricsCollector.isPresent()) {
		    		httpClientMetricsCollector.get().beforeExecute(request);
		    	}
		    	httpResponse = execute(request, requestBody, url);
		    	return httpResponse;
	    	} catch (HttpClientException e) {
	    		LOGGER.info("HTTP request failed to URL [" + url + "] due to " + e.getMessage());
	    		// The handler alone decides whether to retry; returning false rethrows the
	    		// original exception to the caller.
	    		final boolean shouldRetry = httpRequestRetryHandler.retry(e, false);
	    		if (!shouldRetry) {
	    			throw e;
	    		}
	    		attempt++;
	    	} finally {
		    	// Runs after every attempt, whether it succeeded or failed; after a failure
		    	// httpResponse is still null.
		    	if (httpClientMetricsCollector.isPresent()) {
		    		httpClientMetricsCollector.get().afterExecute(request, httpResponse);
		    	}
	    	}
		}
	}
	
	/**
	 * Performs a single exchange and maps Spring failures to client exceptions:
	 * ResourceAccessException, which covers I/O problems, becomes HttpClientIOException, and
	 * status errors become RestTemplateHttpStatusCodeException with status, body and headers.
	 */
	private <RequestType, ResponseType> HttpResponse<ResponseType> execute(
			final HttpRequest request,
			final HttpEntity<RequestType> requestBody,
			final String url) throws HttpClientException {
        ResponseEntity<ResponseType> response = null;
		try {
			response = restTemplate.exchange(
					buildUrl(url, request.getPath(), request.getQueryParameters()),
					HttpMethod.valueOf(request.getMethod()),
					requestBody,
					new ParameterizedTypeReference<ResponseType>() {});
			return new RestTemplateHttpResponse<ResponseType>(response);
		} catch (final ResourceAccessException rae) {
			throw new HttpClientIOException(rae);
		} catch (final HttpStatusCodeException hsce) {
			throw new RestTemplateHttpStatusCodeException(
					hsce,
					hsce.getStatusCode().value(),
					hsce.getResponseBodyAsByteArray(),
					new RestTemplateHttpHeaders(hsce.getResponseHeaders()));
		} catch (final UnknownHttpStatusCodeException ex) {
			// Unrecognised status codes give only a raw integer, so that value is used in place of
			// a status object.
			throw new RestTemplateHttpStatusCodeException(
					ex,
					ex.getRawStatusCode(),
					ex.getResponseBodyAsByteArray(),
					new RestTemplateHttpHeaders(ex.getResponseHeaders()));
		}
	}
	
	private static String buildUrl(final String url, final String path, final String queryParameters) {
		String buildUrl = url;
		if (!Strings.isNullOrEmpty(path)) {
			buildUrl += "/" + path;
		}
		if (!Strings.isNullOrEmpty(queryParameters)) {
			buildUrl += "?";
			buildUrl += queryParameters;
		}
		return buildUrl;
	}
	
}
