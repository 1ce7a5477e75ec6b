/*
 * Implements RestProxy.map for Spring MVC annotations. Composed annotations such as @GetMapping
 * are resolved into their merged @RequestMapping, so path, method, consumes and produces are read
 * in one place. Arguments are sorted into path variables, query parameters, headers or the body,
 * and RestProxy then builds and runs the request.
 */
package com.valmeto.saas.rest.proxy;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpMethod;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.client.RestTemplate;

/**
 * Client side of a Spring-MVC-annotated interface: @RequestMapping (or @GetMapping ...) on the
 * interface and method give the path and method, and the arguments go in as @PathVariable,
 * @RequestParam, @RequestHeader and @RequestBody. Header values are URL-encoded unless
 * encodeHeaderValue is false.
 */
public class SpringProxy extends RestProxy {

	/**
	 * When true, header values go through URLEncoder, so a space becomes "+" and non-ASCII
	 * characters become %-escaped UTF-8 bytes.
	 */
	private final boolean encodeHeaderValue;

	public SpringProxy(String endpointUrl, RestTemplate restTemplate) {
		// Header value encoding is on unless the three-argument constructor turns it off.
		this(endpointUrl, restTemplate, true);
	}

	public SpringProxy(String endpointUrl, RestTemplate restTemplate, boolean encodeHeaderValue) {
		super(endpointUrl, restTemplate);
		this.encodeHeaderValue = encodeHeaderValue;
	}

	@Override
	void map(Method method, Object[] args, Call call) {
		// The type-level mapping is optional and supplies only a path prefix; its method, consumes
		// and produces are never read.
		final RequestMapping type = AnnotatedElementUtils.findMergedAnnotation(method.getDeclaringClass(), RequestMapping.class);
		final RequestMapping mapping = AnnotatedElementUtils.findMergedAnnotation(method, RequestMapping.class);
		if (mapping == null) {
			// Every method called through the proxy must carry a mapping, composed or direct, or
			// the call fails before any request is sent.
			throw new UnsupportedOperationException(method + " has no request mapping");
		}
		// Only the first path of each mapping is used; for example a method mapped to "/a" and
		// "/b" is always called at "/a".
		call.path = joinPaths(type == null || type.path().length == 0 ? "" : type.path()[0],
				mapping.path().length == 0 ? "" : mapping.path()[0]);
		// With no method declared, as on a plain @RequestMapping, the call stays GET, while
		// @PostMapping supplies POST through the merge.
		if (mapping.method().length > 0) {
			call.method = HttpMethod.valueOf(mapping.method()[0].name());
		}
		if (mapping.consumes().length > 0) {
			call.headers.set("Content-Type", mapping.consumes()[0]);
		}
		if (mapping.produces().length > 0) {
			call.headers.set("Accept", String.join(", ", mapping.produces()));
		}
		final Parameter[] parameters = method.getParameters();
		for (int i = 0; i < parameters.length; i++) {
			final Parameter parameter = parameters[i];
			final PathVariable pathVariable = AnnotatedElementUtils.findMergedAnnotation(parameter, PathVariable.class);
			final RequestParam requestParam = AnnotatedElementUtils.findMergedAnnotation(parameter, RequestParam.class);
			final RequestHeader requestHeader = AnnotatedElementUtils.findMergedAnnotation(parameter, RequestHeader.class);
			// The checks run in a fixed order, so a parameter carrying several of these
			// annotations is treated by the first of path variable, request parameter and header.
			if (pathVariable != null) {
				call.pathVariables.put(name(pathVariable.name(), parameter), args[i]);
			} else if (requestParam != null) {
				call.query(name(requestParam.name(), parameter), args[i]);
			} else if (requestHeader != null) {
				if (args[i] != null) {
					final String value = String.valueOf(args[i]);
					call.headers.add(name(requestHeader.name(), parameter),
							encodeHeaderValue ? URLEncoder.encode(value, StandardCharsets.UTF_8) : value);
				}
			} else if (parameter.isAnnotationPresent(RequestBody.class)) {
				call.body = args[i];
			}
		}
	}

	private static String name(String annotated, Parameter parameter) {
		// The merged annotation treats value and name as aliases, so @PathVariable("id") yields
		// "id"; an empty name falls back to what Parameter.getName reports for the argument.
		return annotated.isEmpty() ? parameter.getName() : annotated;
	}

}
