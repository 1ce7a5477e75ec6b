/*
 * Creates JDK dynamic proxies that implement an annotated service interface. Each call on the
 * proxy goes to an invocation handler that turns it into an HTTP request on the supplied
 * RestTemplate against the endpoint URL. Which handler is used depends on the method: JAX-RS
 * annotations go to JaxRsProxy, and Spring MVC annotations go to SpringProxy.
 */
package com.valmeto.saas.rest.client.spring;

import com.valmeto.saas.rest.proxy.JaxRsProxy;
import com.valmeto.saas.rest.proxy.SpringProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.springframework.web.client.RestTemplate;

public class Utils {

    /**
     * Create a new proxy object from the provided interfaces and {@link RestTemplate}.
     * 
     * @param restTemplate
     *            {@link RestTemplate} to use.
     * @param clazz
     *            {@link Class} for the proxy object.
     * @param endpointUrl
     * 					  Endpoint URL
     */
    @SuppressWarnings("unchecked")
    public static <T> T buildFromJaxRS(final RestTemplate restTemplate, final Class<T> clazz, final String endpointUrl) {
        final InvocationHandler handler = new JaxRsProxy(endpointUrl, restTemplate);
        // Proxy.newProxyInstance accepts only interfaces, so clazz must be an interface type; the
        // proxy is defined in clazz's own class loader.
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz }, handler);
    }
	
	
	@SuppressWarnings("unchecked")
	public static <T> T buildFromSpringMVC(final RestTemplate restTemplate, final Class<T> clazz, final String endpointUrl) {
        final InvocationHandler handler = new SpringProxy(endpointUrl, restTemplate);
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz }, handler);
	}

	@SuppressWarnings("unchecked")
	public static <T> T buildFromSpringMVC(final RestTemplate restTemplate, final Class<T> clazz, final String endpointUrl, boolean encodeHeaderValue) {
        final InvocationHandler handler = new SpringProxy(endpointUrl, restTemplate, encodeHeaderValue);
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz }, handler);
	}

}
