/*
 * Spring client interceptor that redirects each outgoing request to the host and port of the node
 * a LoadBalancerStrategy picks, using the request's logical host only as the lookup key.
 */
package com.valmeto.saas.rest.client.spring;

import com.valmeto.saas.discovery.Service;
import com.valmeto.saas.rest.client.loadbalancer.LoadBalancerStrategy;

import java.io.IOException;
import java.net.URI;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpRequestWrapper;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Sends each request to the node the strategy selects for the request's host; scheme, path and
 * query stay as they are.
 */
public class LoadBalancerHttpRequestInterceptor implements ClientHttpRequestInterceptor {

	private final LoadBalancerStrategy loadBalancer;

	public LoadBalancerHttpRequestInterceptor(LoadBalancerStrategy loadBalancer) {
		this.loadBalancer = loadBalancer;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		final Service node = loadBalancer.select(request.getURI().getHost());
		// build(true) treats the components as already encoded, so escaped characters in the path
		// and query are not encoded a second time.
		final URI uri = UriComponentsBuilder.fromUri(request.getURI())
				.host(node.getAddress()).port(node.getPort()).build(true).toUri();
		// The wrapper overrides only the URI; method, headers and body pass through unchanged to
		// the rest of the chain.
		return execution.execute(new HttpRequestWrapper(request) {
			@Override
			public URI getURI() {
				return uri;
			}
		}, body);
	}

}
