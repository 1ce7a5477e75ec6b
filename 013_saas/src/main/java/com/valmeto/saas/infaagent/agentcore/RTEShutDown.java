/*
 * Asks the runtime service to shut down or delete an agent, over one shared RestTemplate built
 * once in a singleton. Each call logs in through MaService with the given credentials and installs
 * the returned session id as a request header. It takes the pod base URL from the login response's
 * "serverUrl" and sends a PUT (shutdown) or DELETE (delete). HTTP 401 responses become
 * AuthenticationException and all other failures become IOException.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.runtime.common.retry.BackOffPolicyFactory;
import com.valmeto.runtime.common.retry.TimeBoundedBackOffPolicyFactory;
import com.valmeto.saas.common.util.HttpUtil;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.app.api.services.UserLogin;
import com.valmeto.saas.infaagent.agentcore.impls.UserCredentials;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.Credentials;
import com.valmeto.saas.infaagent.appscommon.HttpUtils;
import com.valmeto.saas.infaagent.appscommon.IdentitySessionManagerRetryPolicy;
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

public class RTEShutDown {
    private static final Logger LOG = LoggerFactory.getLogger(RTEShutDown.class);
    /**
     * Holds the single instance; only the first getInstance call's arguments take effect.
     */
    private static RTEShutDown instance = null;
    private MaService maService;
    private RestTemplate restTemplate;
    /**
     * Both paths already include the "/runtime" prefix, so the pod base URL is prepended directly.
     */
    private final String runtimeAgentShutdownAPI = "/runtime/api/v2/agent/shutdown/";
    private final String runtimeAgentDeleteAPI = "/runtime/api/v2/agent/";

    /**
     * The agentProperties and agentCoreCfg arguments are passed through but not stored by the
     * constructor; only maService and the timeout and retry values shape the instance.
     */
    public static synchronized RTEShutDown getInstance(MaService maService, AgentProperties agentProperties, AgentCoreCfg agentCoreCfg, SessionManager sessionManager, long httpConnectionTimeout, long httpSocketTimeout, long retryTimeout, long retryInterval) {
        if (instance == null) {
            instance = new RTEShutDown(maService, agentProperties, agentCoreCfg, sessionManager, httpConnectionTimeout, httpSocketTimeout, retryTimeout, retryInterval);
        }
        return instance;
    }

    private RTEShutDown(MaService maService, AgentProperties agentProperties, AgentCoreCfg agentCoreCfg, SessionManager sessionManager, long httpConnectionTimeout, long httpSocketTimeout, long retryTimeout, long retryInterval) {
        this.maService = maService;

        // The seconds values become milliseconds, e.g. httpSocketTimeout 120 gives 120000.
        final HttpConnectionConfiguration connectionConfiguration = new HttpConnectionConfiguration(httpConnectionTimeout * 1000L, httpSocketTimeout * 1000L, false);
        LOG.info("httpConnectionTimeout = {}s, httpSocketTimeout = {}s", httpConnectionTimeout, httpSocketTimeout);

        BackOffPolicyFactory backoffFactory = BackOffPolicyFactory.NO_BACKOFF_FACTORY;
        // A positive retryTimeout enables time-bounded retries (e.g. 60 and 5 seconds give 60000
        // and 5000 ms); otherwise requests are not retried with backoff.
        if (retryTimeout > 0L) {
            backoffFactory = new TimeBoundedBackOffPolicyFactory(retryTimeout * 1000L, retryInterval * 1000L);
            LOG.info("retryTimeout = {}s, retryInterval = {}s", retryTimeout, retryInterval);
        } else {
            LOG.info("Retries are not configured");
        }

        final List<HttpMessageConverter<?>> messageConverters = new ArrayList<>(3);
        messageConverters.add(new MappingJackson2HttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter());

        RestTemplateBuilder restTemplateBuilder = RestTemplateBuilder.builder()
                .withMessageConverters(messageConverters)
                .withBackOffPolicyFactory(backoffFactory)
                .withRetryPolicy(new IdentitySessionManagerRetryPolicy(sessionManager))
                .withConnectionConfiguration(connectionConfiguration);

        restTemplate = restTemplateBuilder.build();
    }

    /**
     * Logs in and installs an interceptor carrying the new session id. It must precede each
     * request, since setInterceptors replaces any header set by an earlier call.
     */
    private JsonNode configureRestTemplateWithIDSToken(UserCredentials ac) {
        String userName = ac.getUserName();
        try {
            JsonNode authResp = maService
                    .userInternalLogin(new UserLogin(ac.getUserName(), ac.getPassword()));
            String sessionId = authResp.findValue("sessionId").asText();
            List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
            interceptors.add(new ClientHttpRequestInterceptor() {
                @Override
                public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
                        throws IOException {
                    HttpHeaders headers = request.getHeaders();
                    headers.add("IDS-SESSION-ID", sessionId);
                    return execution.execute(request, body);
                }
            });
            restTemplate.setInterceptors(interceptors);
            return authResp;
        } catch (Throwable t) {
            LOG.error("Failed to authenticate with IDS as {}", userName, t);
            throw t;
        }
    }

    /**
     * The agent name is appended after the shutdown path and a PUT with no body is sent. Success
     * returns nothing, and the response body is not read.
     */
    public void shutdownRTE(Credentials c, String agentName) throws AuthenticationException, IOException {
        LOG.info("Sending shutdown request for agent: {}", agentName);

        try {
            JsonNode authResp = configureRestTemplateWithIDSToken((UserCredentials) c);
            String podEndpoint = HttpUtil.getBaseURL(authResp.findValue("serverUrl").asText());

            final String configUrl = podEndpoint + runtimeAgentShutdownAPI + "/" + agentName;

            restTemplate.put(configUrl, null);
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
     * Builds the agent URL from the delete path and the agent id and issues an HTTP DELETE.
     * Failures are mapped the same way as in shutdownRTE.
     */
    public void deleteRTEAgent(Credentials c, String agentId) throws AuthenticationException, IOException {
        LOG.info("Sending delete request for agent: {}", agentId);

        try {
            JsonNode authResp = configureRestTemplateWithIDSToken((UserCredentials) c);
            String podEndpoint = HttpUtil.getBaseURL(authResp.findValue("serverUrl").asText());

            final String configUrl = podEndpoint + runtimeAgentDeleteAPI + "/" + agentId;

            restTemplate.delete(configUrl);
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
}
