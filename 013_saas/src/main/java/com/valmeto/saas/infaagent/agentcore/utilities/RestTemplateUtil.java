/*
 * Builds RestTemplate clients for agent-to-service calls, in two overloads that differ only in how
 * requests are authenticated: one uses a SessionManager, the other a JwtTokenManager. Each
 * overload converts the timeout arguments, picks a back-off policy and registers JSON, byte-array
 * and string converters. It then hands all of this to RestTemplateBuilder together with an
 * interceptor and a retry policy bound to the same manager, so authentication and retry decisions
 * share that manager's state.
 */
package com.valmeto.saas.infaagent.agentcore.utilities;

import com.valmeto.runtime.common.retry.BackOffPolicyFactory;
import com.valmeto.runtime.common.retry.TimeBoundedBackOffPolicyFactory;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.IdentityJwtAuthenticationInterceptor;
import com.valmeto.saas.infaagent.appscommon.IdentityJwtTokenManagerRetryPolicy;
import com.valmeto.saas.infaagent.appscommon.IdentityServiceAuthenticationInterceptor;
import com.valmeto.saas.infaagent.appscommon.IdentitySessionManagerRetryPolicy;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.infaagent.appscommon.SessionManager;
import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestTemplateUtil {

	
	/**
	 * Session-based variant; every Long argument is unboxed, so a null timeout throws
	 * NullPointerException before anything is built.
	 */
	public static RestTemplate buildRestTemplate(SessionManager sessionManager, AgentProperties agentProperties,
			Long httpConnectionTimeout, Long httpSocketTimeout, Long appSpecRetryTimeout, Long appSpecRetryInterval) {

		// Both timeouts are multiplied by 1000 before use, so a connection timeout of 30 is passed
		// on as 30000.
		HttpConnectionConfiguration connectionConfiguration = new HttpConnectionConfiguration(
				httpConnectionTimeout * 1000, httpSocketTimeout * 1000, false);

		BackOffPolicyFactory backoffFactory = BackOffPolicyFactory.NO_BACKOFF_FACTORY;
		// A retry timeout of zero or less keeps the no-back-off factory, and the retry interval is
		// then ignored; with timeout 60 and interval 5 the factory receives 60000 and 5000.
		if (appSpecRetryTimeout > 0) {
			backoffFactory = new TimeBoundedBackOffPolicyFactory(appSpecRetryTimeout * 1000, appSpecRetryInterval * 1000);
		}

		List<HttpMessageConverter<?>> messageConverters = new ArrayList<>(3);

		// RestTemplate tries converters in list order, so JSON handling is consulted before raw
		// bytes and plain strings.
		messageConverters.add(new MappingJackson2HttpMessageConverter());
		messageConverters.add(new ByteArrayHttpMessageConverter());
		messageConverters.add(new StringHttpMessageConverter());

		RestTemplateBuilder restTemplateBuilder = RestTemplateBuilder.builder()
				.withMessageConverters(messageConverters)
				.withInterceptor(new IdentityServiceAuthenticationInterceptor(sessionManager))
				.withBackOffPolicyFactory(backoffFactory)
				.withRetryPolicy(new IdentitySessionManagerRetryPolicy(sessionManager))
				.withConnectionConfiguration(connectionConfiguration);

		return restTemplateBuilder.build();
	}

	public static RestTemplate buildRestTemplate(JwtTokenManager jwtTokenManager, AgentProperties agentProperties,
			Long httpConnectionTimeout, Long httpSocketTimeout, Long appSpecRetryTimeout, Long appSpecRetryInterval) {

		HttpConnectionConfiguration connectionConfiguration = new HttpConnectionConfiguration(
				httpConnectionTimeout * 1000, httpSocketTimeout * 1000, false);

		BackOffPolicyFactory backoffFactory = BackOffPolicyFactory.NO_BACKOFF_FACTORY;
		if (appSpecRetryTimeout > 0) {
			backoffFactory = new TimeBoundedBackOffPolicyFactory(appSpecRetryTimeout * 1000, appSpecRetryInterval * 1000);
		}

		List<HttpMessageConverter<?>> messageConverters = new ArrayList<>(3);

		messageConverters.add(new MappingJackson2HttpMessageConverter());
		messageConverters.add(new ByteArrayHttpMessageConverter());
		messageConverters.add(new StringHttpMessageConverter());

		RestTemplateBuilder restTemplateBuilder = RestTemplateBuilder.builder()
				.withMessageConverters(messageConverters)
				.withInterceptor(new IdentityJwtAuthenticationInterceptor(jwtTokenManager))
				.withBackOffPolicyFactory(backoffFactory)
				.withRetryPolicy(new IdentityJwtTokenManagerRetryPolicy(jwtTokenManager))
				.withConnectionConfiguration(connectionConfiguration);

		return restTemplateBuilder.build();
	}

}
