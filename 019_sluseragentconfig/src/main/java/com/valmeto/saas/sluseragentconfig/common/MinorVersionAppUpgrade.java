/*
 * Sends a POST for each application name to the runtime appspec application endpoint, using an
 * authenticated REST client built from the agent's current session. The private constructor reads
 * the session endpoint and builds the client once. If that fails, the fields stay null, and every
 * later request is skipped instead of thrown. The public list method calls the per-app method in
 * order; that method logs each outcome and returns a flag the loop does not collect.
 */
package com.valmeto.saas.sluseragentconfig.common;

import com.valmeto.saas.infaagent.appscommon.AuthenticatedAgentApplicationContext;
import com.valmeto.saas.infaagent.appscommon.IdentityServiceAuthenticationInterceptor;
import com.valmeto.saas.infaagent.appscommon.IdentitySessionManagerRetryPolicy;
import com.valmeto.saas.infaagent.appscommon.ServiceUnavailableRetryPolicy;
import com.valmeto.saas.infaagent.appscommon.SessionManager;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;
import com.valmeto.saas.rest.client.spring.RetryPolicy;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class MinorVersionAppUpgrade {

    private Logger logger = LoggerFactory.getLogger(MinorVersionAppUpgrade.class);
    private String saasBaseUrl;
    private RestTemplate restTemplate;
    private final static String appSpecApplicationURL = "/api/agent/v1/appspec/application/";

    /**
     * The lambda answers true for every URL, HTTP method and exception it is given.
     */
    private final static RetryPolicy retryPolicy = new ServiceUnavailableRetryPolicy((url, httpMethod, e) -> true);

    /**
     * Each call builds a new instance, so the session and endpoint are read again every time.
     */
    public static MinorVersionAppUpgrade getInstance() {
        return new MinorVersionAppUpgrade();
    }
    private MinorVersionAppUpgrade() {
        try {
            SessionManager sessionManager = AuthenticatedAgentApplicationContext.getSessionManager();
            saasBaseUrl = sessionManager.getSession().getEndpoint() + "/runtime";
            restTemplate = RestTemplateBuilder.builder()
                    .withInterceptor(new IdentityServiceAuthenticationInterceptor(sessionManager, false))
                    .withRetryPolicy(new IdentitySessionManagerRetryPolicy(sessionManager, retryPolicy))
                    .build();
        } catch (Exception ex) {
            logger.error("Error in MinorVersionAppUpgrade init");
            logger.error(ex.getMessage());
        }
    }

    private boolean upgradeMinorVersion(String appName) {
        // Covers the null fields left by a failed constructor as well as a null app name; an empty
        // app name still goes through.
        if(restTemplate == null || saasBaseUrl == null || saasBaseUrl.length() <=0 || appName == null){
            return false;
        }
        try{
            logger.info("Starting minor version upgrade for:" + appName);
            // With session endpoint E and app "App1", this yields E +
            // "/runtime/api/agent/v1/appspec/application/App1/".
            String url = saasBaseUrl + appSpecApplicationURL + appName +"/";
            logger.info("URL:" + url);
            ResponseEntity<Object> responseEntity = restTemplate.exchange(url, HttpMethod.POST, null, Object.class);
            // Only exactly 200 counts as success; any other status, such as 201 or 204, returns
            // false.
            if(responseEntity.getStatusCode() != HttpStatus.OK){
                logger.info("Minor version upgrade request failed for app:"+ appName);
                return false;
            }
            logger.info("Minor version upgrade request sent successfully for app:"+ appName);
            return true;
        }catch (Exception ex) {
            logger.error("Exception in minor version upgrade for app:"+ appName);
            logger.error(ex.getMessage());
        }
        return false;
    }

    public void upgradeMinorVersion(List<String> apps) {

        if(apps == null || apps.size() ==0)
        {
            logger.info("Invalid input for minor version upgrade");
            return;
        }

        for(String app:apps){
            upgradeMinorVersion(app);
        }
    }
}
