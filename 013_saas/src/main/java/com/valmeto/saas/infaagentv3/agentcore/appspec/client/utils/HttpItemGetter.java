/*
 * Fetches and posts objects over HTTP through a RestTemplate that adds a JWT through an
 * interceptor and applies a backoff and retry policy. A 401 or 403 response becomes
 * AuthenticationException, and every other failure becomes an IOException whose message carries
 * the URL and retryTimeout. Downloads are delegated to Utils.downloadFile.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.valmeto.runtime.common.retry.BackOffPolicyFactory;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.appscommon.IdentityJwtAuthenticationInterceptor;
import com.valmeto.saas.infaagent.appscommon.IdentityJwtTokenManagerRetryPolicy;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.infaagentv3.agentcore.AgentCoreException;
import com.valmeto.saas.infaagentv3.agentcore.Messages;
import com.valmeto.saas.infaagentv3.agentcore.Utils;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class HttpItemGetter implements ItemGetter {
	/**
	 * Used only in error messages here, not to drive the retries.
	 */
	private final long retryTimeout;
	private final RestTemplate restTemplate;
	private static Logger log  = LoggerFactory.getLogger(HttpItemGetter.class);

	HttpItemGetter(final JwtTokenManager jwtTokenManager, 
			final BackOffPolicyFactory backoffPolicyFactory,
			final long retryTimeout,
			final long retryInterval) {
		this.retryTimeout = retryTimeout;
		// The same jwtTokenManager feeds both the authentication interceptor and the retry policy.
		RestTemplateBuilder restTemplateBuilder = RestTemplateBuilder.builder()
				.withInterceptor(new IdentityJwtAuthenticationInterceptor(jwtTokenManager))
				.withBackOffPolicyFactory(backoffPolicyFactory)
				.withRetryPolicy(new IdentityJwtTokenManagerRetryPolicy(jwtTokenManager));
		this.restTemplate = restTemplateBuilder.build();		
	}	

	@Override
	public <T> T getItem(Class<T> Tclass, String URL) throws IOException, AuthenticationException {
		IOException ie = null;
		try {
			T tobj = this.restTemplate.getForObject(URL, Tclass);
			if(log.isDebugEnabled())
				log.debug("getItem() got " + tobj);
			return tobj;
		}
		catch (HttpStatusCodeException e)
		{
			// Auth failures are thrown as AuthenticationException rather than IOException, so
			// callers can tell them apart from other errors.
			if (e.getStatusCode() == HttpStatus.FORBIDDEN || e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(e.getLocalizedMessage());
			}
			ie = new IOException(Messages.getItemURLError(URL, retryTimeout,
					e.getLocalizedMessage()));	
			log.error("getItem() error [" + ie.getLocalizedMessage() + "]");
			throw ie;
		}
		catch (Throwable th)
		{
			ie = new IOException(Messages.getItemURLError(URL, retryTimeout,
					th.getLocalizedMessage()));	
			log.error("getItem() error [" + ie.getLocalizedMessage() + "]");
			throw ie;
		}
	}

	@Override
	public void downloadFile(String URL, String filepath) throws IOException {
		try {
			// AgentCoreException is wrapped as the cause of an IOException to fit the interface
			// signature.
			Utils.downloadFile(URL, filepath);
		} catch (AgentCoreException e) {
			throw new IOException(e);
		}
	}

	@Override
	public <T> T postItem(Class<T> Tclass, String URL, Object request)
			throws IOException, AuthenticationException {
		IOException ie = null;
		try {
			// Posts the request body and maps errors exactly as getItem does.
			T tobj = this.restTemplate.postForObject(URL, request, Tclass);
			if(log.isDebugEnabled())
				log.debug("postItem() got " + tobj);
			return tobj;
		}
		catch (HttpStatusCodeException e)
		{
			if (e.getStatusCode() == HttpStatus.FORBIDDEN || e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(e.getLocalizedMessage());
			}
			ie = new IOException(Messages.getItemURLError(URL, retryTimeout,
					e.getLocalizedMessage()));	
			log.error("postItem() error [" + ie.getLocalizedMessage() + "]");
			throw ie;
		}
		catch (Throwable th)
		{
			ie = new IOException(Messages.getItemURLError(URL, retryTimeout,
					th.getLocalizedMessage()));	
			log.error("postItem() error [" + ie.getLocalizedMessage() + "]");
			throw ie;
		}
	}
	
	
}
