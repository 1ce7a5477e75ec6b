/*
 * Collects REST client settings through chained with and add calls, then turns them into a
 * RestTemplateExtended in build. The proxy, connection configuration and Apache request and
 * response interceptors go to the request factory for the underlying HTTP client, while the Spring
 * interceptors and error handler are set on the template itself. The buildFrom methods call build
 * and pass the resulting template, an interface class and an endpoint URL to Utils to produce a
 * client of that type. A static slot holds a process-wide default template that is set and read
 * separately from any builder.
 */
package com.valmeto.saas.rest.client.spring;

import com.google.common.base.Preconditions;
import com.valmeto.runtime.common.retry.BackOffPolicyFactory;
import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.Proxy;
import com.valmeto.saas.rest.client.loadbalancer.LoadBalancerStrategy;
import com.valmeto.saas.rest.client.spring.LoadBalancerHttpRequestInterceptor;
import com.valmeto.saas.rest.client.spring.RestTemplateExtended;
import com.valmeto.saas.rest.client.spring.RestTemplateHttpRequestFactory;
import com.valmeto.saas.rest.client.spring.RetryPolicy;
import com.valmeto.saas.rest.client.spring.Utils;
import com.valmeto.saas.rest.client.spring.httpclient4.HttpClient4RestTemplateFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpResponseInterceptor;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class RestTemplateBuilder {
    /**
     * Shared by all threads and builders; it stays null until setDefault is called, and build
     * neither reads nor writes it.
     */
    private static RestTemplate defaultRestTemplate;

    /**
     * Null means build uses the RestTemplateExtended constructor without converters; any non-null
     * list, even an empty one, selects the constructor that takes it.
     */
    private List<HttpMessageConverter<?>> messageConverters = null;
    /**
     * Each build call asks this factory for a fresh request factory, so with the default factory
     * every template built gets its own HTTP client and connection pool.
     */
    private RestTemplateHttpRequestFactory requestFactory = new HttpClient4RestTemplateFactory();
    /**
     * Spring-level interceptors kept in the order added; withLoadBalancer and withInterceptor both
     * append here, so their relative order follows the call order.
     */
    private List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();

    /**
     * Apache HttpClient interceptors; these are passed to the request factory rather than set on
     * the template.
     */
    private List<HttpRequestInterceptor> requestInterceptors = new ArrayList<>();
    private List<HttpResponseInterceptor> responseInterceptors = new ArrayList<>();
    private HttpConnectionConfiguration connectionConfiguration = HttpConnectionConfiguration.defaultConfiguration;
    private Proxy proxy = Proxy.getDefault();
    private RetryPolicy retryPolicy = RetryPolicy.NO_RETRY;
    private BackOffPolicyFactory backoffPolicyFactory = BackOffPolicyFactory.NO_BACKOFF_FACTORY;

    /**
     * Package-private, unlike the other settings, so code in the same package can read or replace
     * it directly.
     */
    ResponseErrorHandler errorHandler = new DefaultResponseErrorHandler();

    public static void setDefault(RestTemplate restTemplate) {
        defaultRestTemplate = restTemplate;
    }

    public static RestTemplate getDefault() {
        return defaultRestTemplate;
    }

    public static RestTemplateBuilder builder() {
        return new RestTemplateBuilder();
    }

    public RestTemplateBuilder withConnectionConfiguration(HttpConnectionConfiguration connectionConfiguration) {
        this.connectionConfiguration = connectionConfiguration;
        return this;
    }

    public RestTemplateBuilder withProxy(Proxy proxy) {
        // Unlike the other setters, a null proxy is rejected at once with a NullPointerException.
        Preconditions.checkNotNull(proxy);
        this.proxy = proxy;
        return this;
    }

    public RestTemplateBuilder withLoadBalancer(LoadBalancerStrategy loadBalancer) {
        // Each call appends another load balancer interceptor; nothing replaces one added earlier.
        interceptors.add(new LoadBalancerHttpRequestInterceptor(loadBalancer));
        return this;
    }

    public RestTemplateBuilder withRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RestTemplateBuilder withBackOffPolicyFactory(BackOffPolicyFactory backoffPolicyFactory) {
        this.backoffPolicyFactory = backoffPolicyFactory;
        return this;
    }

    public RestTemplateBuilder withInterceptor(ClientHttpRequestInterceptor interceptor) {
        // A null interceptor is ignored, so callers can pass optional ones without checking.
        if (null != interceptor) {
            interceptors.add(interceptor);
        }
        return this;
    }

    public RestTemplateBuilder withMessageConverters(List<HttpMessageConverter<?>> messageConverters) {
        this.messageConverters = messageConverters;
        return this;
    }

    public RestTemplateBuilder withErrorHandler(ResponseErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }
    public RestTemplateBuilder addRequestInterceptor(HttpRequestInterceptor requestInterceptor){
        if (requestInterceptor!=null) { requestInterceptors.add(requestInterceptor); }
        return this;
    }

    public RestTemplateBuilder addResponseInterceptor(HttpResponseInterceptor responseInterceptor){
        if (responseInterceptor!=null){ responseInterceptors.add(responseInterceptor); }
        return this;
    }

    public RestTemplate build() {
        // Without explicit settings, retry and backoff fall back to no retry and no backoff.
        RestTemplate restTemplate = null == messageConverters ? new RestTemplateExtended(retryPolicy, backoffPolicyFactory) : new RestTemplateExtended(retryPolicy, backoffPolicyFactory, messageConverters);
        restTemplate.setInterceptors(interceptors);
        // The HTTP client behind this template is created at this point from the proxy, timeouts,
        // pool sizes and Apache interceptors as they stand at this call.
        restTemplate.setRequestFactory(requestFactory.getClientHttpRequestFactory(proxy, connectionConfiguration,requestInterceptors,responseInterceptors));
        restTemplate.setErrorHandler(errorHandler);
        return restTemplate;
    }

    public <T> T buildFromJaxRS(Class<T> clazz, String endpointUrl) {
        // Each buildFrom call runs a full build, so two clients made from one builder use separate
        // templates.
        RestTemplate restTemplate = this.build();
        return Utils.buildFromJaxRS(restTemplate, clazz, endpointUrl);
    }

    public <T> T buildFromSpringMVC(Class<T> clazz, String endpointUrl) {
        RestTemplate restTemplate = this.build();
        return Utils.buildFromSpringMVC(restTemplate, clazz, endpointUrl);
    }

    public <T> T buildFromSpringMVC(Class<T> clazz, String endpointUrl, boolean encodeHeaderValue) {
        RestTemplate restTemplate = this.build();
        return Utils.buildFromSpringMVC(restTemplate, clazz, endpointUrl, encodeHeaderValue);
    }
}
