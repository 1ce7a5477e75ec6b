/*
 * Fetches runtime-environment and agent details from a runtime service and reports an agent's
 * config hash back to it, over one shared RestTemplate. Each public call first logs in through
 * MaService with the given credentials. It then installs the returned session id as a request
 * header and builds the target URL from the login response's "serverUrl". It translates HTTP and
 * other failures into AuthenticationException or IOException. The class is a process-wide
 * singleton whose constructor also sets up the RestTemplate's timeouts and retry behaviour and an
 * inner KMS decrypt service.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valmeto.cloud.services.kms.agent.api.AgentKmsDecryptService;
import com.valmeto.cloud.services.kms.agent.api.AgentKmsDecryptionException;
import com.valmeto.runtime.common.retry.BackOffPolicyFactory;
import com.valmeto.runtime.common.retry.TimeBoundedBackOffPolicyFactory;
import com.valmeto.saas.common.util.HttpUtil;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.app.api.services.UserLogin;
import com.valmeto.saas.infaagent.agentcore.impls.AgentKmsDecryptorAgentCore;
import com.valmeto.saas.infaagent.agentcore.impls.UserCredentials;
import com.valmeto.saas.infaagent.agentcore.utilities.RestTemplateUtil;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.Credentials;
import com.valmeto.saas.infaagent.appscommon.HttpUtils;
import com.valmeto.saas.infaagent.appscommon.IdentityJwtTokenManagerRetryPolicy;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.infaagent.appscommon.SessionManager;
import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class RTEConfig {
	private static final Logger LOG = LoggerFactory.getLogger(RTEConfig.class);
	/**
	 * The runtime-environment path goes after "<base>/runtime". Its trailing slash lets the id or
	 * sub-path be appended directly, e.g. "<base>/runtime/api/v2/runtimeEnvironment/r1/configs".
	 */
	private static String API_BASE_PATH = "/api/v2/runtimeEnvironment/";
	private static String AGENT_API_BASE_PATH = "/api/v2/agent/";
	private MaService maService;
	private RestTemplate restTemplate;
	private SessionManager sessionManager;
	private AgentCoreCfg agentCoreCfg;
	private JwtTokenManager jwtTokenManager;

	/**
	 * Shared by both getInstance overloads, so whichever overload runs first fixes the managers,
	 * timeouts and retry settings for the rest of the process.
	 */
	private static RTEConfig instance = null;

	/**
	 * Only the first call builds the instance; later calls return it and ignore all their
	 * arguments. This overload passes null for the JWT token manager, so the retry policy and the
	 * KMS service receive null.
	 */
	public static synchronized RTEConfig getInstance(MaService maService, AgentProperties agentProperties, AgentCoreCfg agentCoreCfg, SessionManager sessionManager, long httpConnectionTimeout, long httpSocketTimeout, long retryTimeout, long retryInterval) {
		if (instance == null) {
			instance = new RTEConfig(maService, agentProperties, agentCoreCfg, sessionManager, null, httpConnectionTimeout, httpSocketTimeout, retryTimeout, retryInterval);
		}
		return instance;
	}

	/**
	 * The JWT variant of getInstance passes null for the session manager instead; it is otherwise
	 * identical and returns the same singleton.
	 */
	public static synchronized RTEConfig getInstance(MaService maService, AgentProperties agentProperties, AgentCoreCfg agentCoreCfg, JwtTokenManager jwtTokenManager, long httpConnectionTimeout, long httpSocketTimeout, long retryTimeout, long retryInterval) {
		if (instance == null) {
			instance = new RTEConfig(maService, agentProperties, agentCoreCfg, null, jwtTokenManager, httpConnectionTimeout, httpSocketTimeout, retryTimeout, retryInterval);
		}
		return instance;
	}

	private RTEConfig(MaService maService, AgentProperties agentProperties, AgentCoreCfg agentCoreCfg, SessionManager sessionManager, JwtTokenManager jwtTokenManager, long httpConnectionTimeout, long httpSocketTimeout, long retryTimeout, long retryInterval) {
		this.maService = maService;
		this.sessionManager = sessionManager;
		this.agentCoreCfg = agentCoreCfg;
		this.jwtTokenManager = jwtTokenManager;

		// The timeouts arrive in seconds and are converted to milliseconds, e.g. 30 becomes 30000.
		final HttpConnectionConfiguration connectionConfiguration = new HttpConnectionConfiguration(httpConnectionTimeout * 1000L, httpSocketTimeout * 1000L, false);
		LOG.info("httpConnectionTimeout = {}s, httpSocketTimeout = {}s", httpConnectionTimeout, httpSocketTimeout);

		BackOffPolicyFactory backoffFactory = BackOffPolicyFactory.NO_BACKOFF_FACTORY;
		// Retries are enabled only for a positive retryTimeout. For example, retryTimeout 60 and
		// retryInterval 5 give a 60000 ms total budget with 5000 ms intervals, while 0 or a
		// negative value keeps the no-backoff factory.
		if (retryTimeout > 0L) {
			backoffFactory = new TimeBoundedBackOffPolicyFactory(retryTimeout * 1000L, retryInterval * 1000L);
			LOG.info("retryTimeout = {}s, retryInterval = {}s", retryTimeout, retryInterval);
		} else {
			LOG.info("Retries are not configured");
		}

		final List<HttpMessageConverter<?>> messageConverters = new ArrayList<>(3);
		messageConverters.add(new MappingJackson2HttpMessageConverter());
		messageConverters.add(new StringHttpMessageConverter());

		RestTemplateBuilder restTemplateBuilder = null;
		// The JSON converter is listed before the String converter, so JsonNode responses and
		// ObjectNode request bodies are handled by Jackson.
		restTemplateBuilder = RestTemplateBuilder.builder()
				.withMessageConverters(messageConverters)
				.withBackOffPolicyFactory(backoffFactory)
				.withRetryPolicy(new IdentityJwtTokenManagerRetryPolicy(jwtTokenManager))
				.withConnectionConfiguration(connectionConfiguration);

		restTemplate = restTemplateBuilder.build();
		// The KMS service is created with the JWT manager, which is null when the session-manager
		// overload built this instance.
		agentKmsDecryptService = new AgentKmsDecryptServiceImpl(jwtTokenManager, agentProperties, agentCoreCfg);
	}

	/**
	 * Logs in with the user's name and password and returns the raw login response, which callers
	 * read for "serverUrl". It must run before every request because it is what attaches the
	 * session header.
	 */
	private JsonNode configureRestTemplateWithIDSToken(UserCredentials ac) {
		String userName = ac.getUserName();
		try {
			JsonNode authResp = maService
					.userInternalLogin(new UserLogin(ac.getUserName(), ac.getPassword()));
			// findValue searches the whole response tree for the first "sessionId" field. If the
			// field is absent, the resulting NullPointerException goes through the catch below.
			String sessionId = authResp.findValue("sessionId").asText();
			List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
			// The interceptor adds the IDS-SESSION-ID header to every outgoing request made with
			// the shared RestTemplate.
			interceptors.add(new ClientHttpRequestInterceptor() {
				@Override
				public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
						throws IOException {
					HttpHeaders headers = request.getHeaders();
					headers.add("IDS-SESSION-ID", sessionId);
					return execution.execute(request, body);
				}
			});
			// setInterceptors replaces the whole interceptor list, so only the session id from the
			// most recent login is sent, not an accumulation of headers.
			restTemplate.setInterceptors(interceptors);
			return authResp;
		} catch (Throwable t) {
			LOG.error("Failed to authenticate with IDS as {}", userName, t);
			throw t;
		}
	}

	/**
	 * Returns the "name" field of the agent record at "<base>/runtime/api/v2/agent/<agentId>". A
	 * Credentials object that is not a UserCredentials fails the cast and surfaces as IOException.
	 */
	public String getAgentName(Credentials c, String agentId) throws AuthenticationException, IOException {
		try {
			JsonNode authResp = configureRestTemplateWithIDSToken((UserCredentials)c);
			String podEndpoint = HttpUtil.getBaseURL(authResp.findValue("serverUrl").asText());
			podEndpoint += "/runtime";
			final String agentInfoUrl = podEndpoint + AGENT_API_BASE_PATH + agentId;
			LOG.info("Getting Agent info using {}", agentInfoUrl);
			JsonNode agentInfo = restTemplate.getForObject(agentInfoUrl, JsonNode.class);
			LOG.debug("API Response {}", agentInfo);
			// A response without "name" makes get return null; the NullPointerException becomes an
			// IOException in the generic catch.
			String agentName = agentInfo.get("name").asText();
			LOG.info("Agent Name of {} is {}", agentId, agentName);
			return agentName;
		} catch (HttpStatusCodeException httpException) {
			String message = HttpUtils.getMessageFromHttpResponse(httpException);
			if (httpException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(message);
			} else {
				throw new IOException(message, httpException);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Same flow as getAgentName, but it reads the runtime environment record at
	 * "<base>/runtime/api/v2/runtimeEnvironment/<rteId>" and returns its "name" field.
	 */
	public String getRTEName(Credentials c, String rteId) throws AuthenticationException, IOException {
		try {
			JsonNode authResp = configureRestTemplateWithIDSToken((UserCredentials)c);
			String podEndpoint = HttpUtil.getBaseURL(authResp.findValue("serverUrl").asText());
			podEndpoint += "/runtime";
			final String rteInfoUrl = podEndpoint + API_BASE_PATH + rteId;
			LOG.info("Getting RTE info using {}", rteInfoUrl);
			JsonNode rteInfo = restTemplate.getForObject(rteInfoUrl, JsonNode.class);
			LOG.debug("API Response {}", rteInfo);
			String rteName = rteInfo.get("name").asText();
			LOG.info("RTE Name of {} is {}", rteId, rteName);
			return rteName;
		} catch (HttpStatusCodeException httpException) {
			String message = HttpUtils.getMessageFromHttpResponse(httpException);
			if (httpException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(message);
			} else {
				throw new IOException(message, httpException);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the full JSON from the "<rteId>/configs/details" endpoint without inspecting it. A
	 * null body from the server is returned as null.
	 */
	public JsonNode getRTEConfig(Credentials c, String rteId) throws AuthenticationException, IOException {
		try {
			JsonNode authResp = configureRestTemplateWithIDSToken((UserCredentials)c);
			String podEndpoint = HttpUtil.getBaseURL(authResp.findValue("serverUrl").asText());
			podEndpoint += "/runtime";
			final String configUrl = podEndpoint + API_BASE_PATH + rteId + "/configs/details" ;
			LOG.info("Getting RTE Config using {} ", configUrl);
			JsonNode apiResp = restTemplate.getForObject(configUrl, JsonNode.class);
			LOG.debug("API {} Response is {}", configUrl, apiResp);
			return apiResp;
		} catch (HttpStatusCodeException httpException) {
			String message = HttpUtils.getMessageFromHttpResponse(httpException);
			if (httpException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(message);
			} else {
				throw new IOException(message, httpException);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Differs from getRTEConfig only in calling "<rteId>/configs" without "/details"; the response
	 * is returned as is.
	 */
	public JsonNode getRTEOverriddenConfig(Credentials c, String rteId) throws AuthenticationException, IOException {
		try {
			JsonNode authResp = configureRestTemplateWithIDSToken((UserCredentials)c);
			String podEndpoint = HttpUtil.getBaseURL(authResp.findValue("serverUrl").asText());
			podEndpoint += "/runtime";
			final String configUrl = podEndpoint + API_BASE_PATH + rteId + "/configs" ;
			LOG.info("Getting RTE Custom Config using {} ", configUrl);
			JsonNode apiResp = restTemplate.getForObject(configUrl, JsonNode.class);
			LOG.debug("API {} Response is {}", configUrl, apiResp);
			return apiResp;
		} catch (HttpStatusCodeException httpException) {
			String message = HttpUtils.getMessageFromHttpResponse(httpException);
			if (httpException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(message);
			} else {
				throw new IOException(message, httpException);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Sends a PUT to "<base>/runtime/api/v2/agent/confighash" with a JSON body holding agentId,
	 * hash and imageVersion; nothing is returned on success.
	 */
	public void reportConfigHashToRT(Credentials c, String agentId, String hash, String imgVersion) throws AuthenticationException, IOException {
		try {
			JsonNode authResp = configureRestTemplateWithIDSToken((UserCredentials)c);
			String podEndpoint = HttpUtil.getBaseURL(authResp.findValue("serverUrl").asText());
			podEndpoint += "/runtime";
			final String configUrl = podEndpoint + AGENT_API_BASE_PATH + "confighash" ;
			LOG.info("Getting RTE Custom Config using {} ", configUrl);

			// The body is serialized by the Jackson converter registered in the constructor. A
			// null argument is written as a JSON null field.
			ObjectNode configHashReqNode = new ObjectNode(JsonNodeFactory.instance);
			configHashReqNode.put("agentId", agentId);
			configHashReqNode.put("hash", hash);
			configHashReqNode.put("imageVersion", imgVersion);
			restTemplate.put(configUrl, configHashReqNode);
		} catch (HttpStatusCodeException httpException) {
			String message = HttpUtils.getMessageFromHttpResponse(httpException);
			if (httpException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new AuthenticationException(message);
			} else {
				throw new IOException(message, httpException);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * This is a non-static inner class, so it exists only through an RTEConfig instance. It holds
	 * its own copies of the managers and settings it was built with.
	 */
	public final class AgentKmsDecryptServiceImpl implements AgentKmsDecryptService {
		SessionManager sessionManager;
		JwtTokenManager jwtTokenManager;
		AgentProperties agentProperties;
		AgentCoreCfg agentcoreCfg;

		/**
		 * This constructor sets only the session manager. decryptKms reads only the JWT manager,
		 * so that stays null for instances built here.
		 */
		AgentKmsDecryptServiceImpl(SessionManager sessionManager, AgentProperties agentProperties, AgentCoreCfg agentcoreCfg) {
			this.sessionManager = sessionManager;
			this.agentProperties = agentProperties;
			this.agentcoreCfg = agentcoreCfg;
		}

		AgentKmsDecryptServiceImpl(JwtTokenManager jwtTokenManager, AgentProperties agentProperties, AgentCoreCfg agentcoreCfg) {
			this.jwtTokenManager = jwtTokenManager;
			this.agentProperties = agentProperties;
			this.agentcoreCfg = agentcoreCfg;
		}

		/**
		 * Each call builds a fresh RestTemplate from the stored timeouts and retry settings and
		 * passes it to AgentKmsDecryptorAgentCore.getTheInstance before decrypting.
		 */
		public String decryptKms(String in) throws AgentKmsDecryptionException {
			try {
				return AgentKmsDecryptorAgentCore.getTheInstance(RestTemplateUtil.buildRestTemplate(jwtTokenManager, agentProperties,
						Long.valueOf(agentcoreCfg.getHttpConnectionTimeout()), Long.valueOf(agentcoreCfg.getHttpSocketTimeout()),
						Long.valueOf(agentcoreCfg.getAppspecRetryTimeout()), Long.valueOf(agentcoreCfg.getAppspecRetryInterval()))).decrypt(in);
			} catch (Exception e) {
				// Any failure, including an unboxing or null error from the config getters,
				// becomes AgentKmsDecryptionException. Only its localized message is kept, not the
				// original exception as a cause.
				throw new AgentKmsDecryptionException("Decrypt failed with error:" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Assigned once in the constructor and left package-private, so code in the same package can
	 * read the decrypt service.
	 */
	AgentKmsDecryptService agentKmsDecryptService = null;
}
