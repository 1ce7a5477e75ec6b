package com.valmeto.saas.rest.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * Turns a call on an annotated interface into one RestTemplate exchange against the endpoint URL.
 * The subclass reads the annotations of one style into a Call. A method returning ResponseEntity
 * gets the whole response, void gets nothing, any other type the decoded body. Error statuses reach
 * the caller as the RestTemplate's exceptions.
 */
abstract class RestProxy implements InvocationHandler {

	/** What one method call sends. */
	static final class Call {
		HttpMethod method = HttpMethod.GET;
		String path = "";
		final Map<String, Object> pathVariables = new HashMap<>();
		final UriComponentsBuilder uri;
		final HttpHeaders headers = new HttpHeaders();
		Object body;

		Call(String endpointUrl) {
			uri = UriComponentsBuilder.fromUriString(endpointUrl);
		}

		void query(String name, Object value) {
			if (value instanceof Collection) {
				((Collection<?>) value).forEach(v -> query(name, v));
			} else if (value != null) {
				uri.queryParam(name, UriUtils.encode(String.valueOf(value), StandardCharsets.UTF_8));
			}
		}

		/** The path with each {name} replaced by its encoded value. */
		String expandedPath() {
			String expanded = path;
			for (Map.Entry<String, Object> variable : pathVariables.entrySet()) {
				expanded = expanded.replace("{" + variable.getKey() + "}",
						UriUtils.encodePathSegment(String.valueOf(variable.getValue()), StandardCharsets.UTF_8));
			}
			return expanded;
		}
	}

	private final String endpointUrl;
	private final RestTemplate restTemplate;

	RestProxy(String endpointUrl, RestTemplate restTemplate) {
		this.endpointUrl = endpointUrl;
		this.restTemplate = restTemplate;
	}

	/** Fills the call from the annotations of the method, its interface and its arguments. */
	abstract void map(Method method, Object[] args, Call call);

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return "Proxy of " + proxy.getClass().getInterfaces()[0].getName() + " to " + endpointUrl;
			}
		}
		final Call call = new Call(endpointUrl);
		map(method, args == null ? new Object[0] : args, call);
		final URI uri = call.uri.path(call.expandedPath()).build(true).toUri();
		final Type returnType = method.getGenericReturnType();
		final boolean wholeResponse = method.getReturnType() == ResponseEntity.class;
		Type bodyType = returnType;
		if (wholeResponse) {
			bodyType = returnType instanceof ParameterizedType ? ((ParameterizedType) returnType).getActualTypeArguments()[0] : Object.class;
		} else if (returnType == void.class) {
			bodyType = Void.class;
		}
		final ResponseEntity<Object> response = restTemplate.exchange(uri, call.method,
				new HttpEntity<>(call.body, call.headers), ParameterizedTypeReference.forType(bodyType));
		return wholeResponse ? response : response.getBody();
	}

	static String joinPaths(String first, String second) {
		String a = first == null ? "" : first;
		String b = second == null ? "" : second;
		String joined = a.endsWith("/") || b.startsWith("/") || b.isEmpty() ? a + b : a + "/" + b;
		return joined.isEmpty() || joined.startsWith("/") ? joined : "/" + joined;
	}

}
