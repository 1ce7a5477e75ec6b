/*
 * Implements RestProxy.map for JAX-RS annotations. It fills the Call with the joined interface and
 * method path, the HTTP method, the Content-Type and Accept headers, and the role of each
 * argument; RestProxy then expands the path variables, builds the URI and runs the exchange.
 */
package com.valmeto.saas.rest.proxy;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Client side of a JAX-RS-annotated interface: @Path on the interface and method, the method from
 * @GET, @POST ... (any annotation marked @HttpMethod), arguments as @PathParam, @QueryParam,
 * @HeaderParam, and the one unannotated argument as the body.
 */
public class JaxRsProxy extends RestProxy {

	public JaxRsProxy(String endpointUrl, RestTemplate restTemplate) {
		super(endpointUrl, restTemplate);
	}

	@Override
	void map(Method method, Object[] args, Call call) {
		final Path type = method.getDeclaringClass().getAnnotation(Path.class);
		final Path path = method.getAnnotation(Path.class);
		// A missing @Path on either side counts as empty; for example "users" and "{id}" join to
		// "/users/{id}".
		call.path = joinPaths(type == null ? "" : type.value(), path == null ? "" : path.value());
		for (Annotation annotation : method.getAnnotations()) {
			// The verb is found through its meta-annotation, so a custom annotation marked
			// @HttpMethod works as well; with several, the last one wins, and with none the call
			// stays GET.
			final jakarta.ws.rs.HttpMethod httpMethod = annotation.annotationType().getAnnotation(jakarta.ws.rs.HttpMethod.class);
			if (httpMethod != null) {
				call.method = HttpMethod.valueOf(httpMethod.value());
			}
		}
		final Consumes consumes = method.getAnnotation(Consumes.class);
		// Only the first consumed type is sent as Content-Type, while Accept lists every produced
		// type, for example "application/json, text/plain".
		if (consumes != null && consumes.value().length > 0) {
			call.headers.set("Content-Type", consumes.value()[0]);
		}
		final Produces produces = method.getAnnotation(Produces.class);
		if (produces != null && produces.value().length > 0) {
			call.headers.set("Accept", String.join(", ", produces.value()));
		}
		final Parameter[] parameters = method.getParameters();
		for (int i = 0; i < parameters.length; i++) {
			final Parameter parameter = parameters[i];
			if (parameter.isAnnotationPresent(PathParam.class)) {
				call.pathVariables.put(parameter.getAnnotation(PathParam.class).value(), args[i]);
			} else if (parameter.isAnnotationPresent(QueryParam.class)) {
				// A collection argument adds one query parameter per element, and a null value
				// adds none.
				call.query(parameter.getAnnotation(QueryParam.class).value(), args[i]);
			} else if (parameter.isAnnotationPresent(HeaderParam.class)) {
				// A null header argument is left out rather than sent as the text "null".
				if (args[i] != null) {
					call.headers.add(parameter.getAnnotation(HeaderParam.class).value(), String.valueOf(args[i]));
				}
			} else if (parameter.getAnnotations().length == 0) {
				call.body = args[i];
			}
		}
	}

}
