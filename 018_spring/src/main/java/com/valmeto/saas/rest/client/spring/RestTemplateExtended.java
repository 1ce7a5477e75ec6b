package com.valmeto.saas.rest.client.spring;

import com.valmeto.runtime.common.retry.BackOffPolicy;
import com.valmeto.runtime.common.retry.BackOffPolicyFactory;

import java.net.URI;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate that sends a failed request again while the retry policy accepts the failure and
 * the back-off policy, fresh for each request, allows another attempt (it also does the waiting).
 * Each attempt builds a new request, so interceptors run again, e.g. with a renewed session.
 */
public class RestTemplateExtended extends RestTemplate {

	private static final Logger LOG = LoggerFactory.getLogger(RestTemplateExtended.class);

	private final RetryPolicy retryPolicy;
	private final BackOffPolicyFactory backOffPolicyFactory;

	public RestTemplateExtended(RetryPolicy retryPolicy, BackOffPolicyFactory backOffPolicyFactory) {
		this.retryPolicy = retryPolicy;
		this.backOffPolicyFactory = backOffPolicyFactory;
	}

	public RestTemplateExtended(RetryPolicy retryPolicy, BackOffPolicyFactory backOffPolicyFactory,
			List<HttpMessageConverter<?>> messageConverters) {
		super(messageConverters);
		this.retryPolicy = retryPolicy;
		this.backOffPolicyFactory = backOffPolicyFactory;
	}

	@Override
	protected <T> T doExecute(URI url, String uriTemplate, HttpMethod method, RequestCallback requestCallback,
			ResponseExtractor<T> responseExtractor) throws RestClientException {
		BackOffPolicy backOffPolicy = null;
		while (true) {
			try {
				return super.doExecute(url, uriTemplate, method, requestCallback, responseExtractor);
			} catch (RestClientException e) {
				if (!retryPolicy.canRetry(url, method, e)) {
					throw e;
				}
				if (backOffPolicy == null) {
					backOffPolicy = backOffPolicyFactory.createPolicy();
				}
				if (!backOffPolicy.doBackOff()) {
					throw e;
				}
				LOG.info("Retry attempt [{}] of {} {} after: {}", backOffPolicy.getNumberOfAttempts(), method, url, e.getMessage());
			}
		}
	}

}
