/*
 * Builds the Spring ClientHttpRequestFactory that a RestTemplate sends its requests through, using
 * a proxy setting and a connection configuration. The second form also takes Apache HttpCore 5
 * request and response interceptors for the underlying client.
 */
package com.valmeto.saas.rest.client.spring;

import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.Proxy;

import java.util.List;

import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpResponseInterceptor;
import org.springframework.http.client.ClientHttpRequestFactory;

public interface RestTemplateHttpRequestFactory {
	
	ClientHttpRequestFactory getClientHttpRequestFactory(Proxy proxy,
			HttpConnectionConfiguration connectionConfiguration);

	ClientHttpRequestFactory getClientHttpRequestFactory(
			Proxy proxy,
			HttpConnectionConfiguration connectionConfiguration, 
			List<HttpRequestInterceptor> requestInterceptors,
			List<HttpResponseInterceptor> responseInterceptors);
	
}
