/*
 * Fetches the applications the server assigns to this agent. It first GETs the list of appspec
 * versions for the agent id, then handles each version in order. A StopAgent or RestartAgent entry
 * aborts the run with the matching exception. Any other entry yields an Application, either from a
 * cache keyed by the version's key or by POSTing a fixed request body that carries the optional
 * connector and package filters. The cache and the request body are built once in the constructor
 * and shared by all calls. Cached entries expire after 60 minutes without access.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.common.appspec.AppspecString;
import com.valmeto.saas.common.appspec.AppspecVersion;
import com.valmeto.saas.common.appspec.AppspecVersions;
import com.valmeto.saas.agentcore.AgentMsg;
import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.infaagent.agentcore.AgentRestartCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.AgentStopCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for Get the app specs from the ICS
 *
 */
public class ICSAgentAppspecGetter implements AgentAppspecGettter {

    private static Logger log = LoggerFactory.getLogger(ICSAgentAppspecGetter.class);

    private AgentProperties agentProperties;

    /**
     * Idle expiry in minutes for cached applications; an application untouched for this long is
     * dropped and fetched again on its next use.
     */
    private static int CACHE_TIMEOUT = 60;

    private Cache<String, Application> cachedAppspecs;

    private ItemGetter itemGetter;

    private ObjectNode appspecRequest;

    /**
     * COnstructor to initialize input parameters
     *
     * @param jwtTokenManager
     * @param agentProperties
     * @param agentcoreCfg
     * @param includeConnectorList
     * @param includePackageList
     */
    public ICSAgentAppspecGetter(JwtTokenManager jwtTokenManager, AgentProperties agentProperties, AgentCoreCfg agentcoreCfg, Optional<Collection<String>> includeConnectorList, Optional<Collection<String>> includePackageList) {
        this.agentProperties = agentProperties;

        // The removal listener only logs the key and the cause (for example expiry or
        // replacement); it does not change any agent state.
        cachedAppspecs = CacheBuilder.newBuilder()
                .removalListener(new RemovalListener<String, Application>() {
                    @Override
                    public void onRemoval(RemovalNotification<String, Application> notification) {
                        log.info("Removing Key - " + notification.getKey()
                                + " due to the Event - " + notification.getCause());
                    }
                })
                .expireAfterAccess(CACHE_TIMEOUT, TimeUnit.MINUTES).build();

        String icsUrl = agentProperties.getMasterUrl();
        // The master URL decides the transport: ItemGetterFactory returns an HTTP getter for URLs
        // beginning with "http" and a file getter otherwise. The retry values are passed in
        // seconds.
        itemGetter = ItemGetterFactory.newItemGetter(jwtTokenManager, agentProperties, icsUrl, agentcoreCfg.getAppspecRetryTimeout(), agentcoreCfg.getAppspecRetryInterval());

        ObjectMapper objectMapper = new ObjectMapper();
        // The body is built once and reused for every appspec POST. An absent Optional leaves its
        // field out, while a present but empty collection sends an empty array.
        appspecRequest = objectMapper.createObjectNode();

        if (includeConnectorList.isPresent()) {
            final ArrayNode incConnectorNode = appspecRequest.putArray("includeConnectors");
            includeConnectorList.get().forEach(c -> incConnectorNode.add(c));
        }
        if (includePackageList.isPresent()) {
            final ArrayNode incPackageNode = appspecRequest.putArray("includePackages");
            includePackageList.get().forEach(p -> incPackageNode.add(p));
        }
    }

    private String getAgentAppspecVersionsURL(String agent_id) {
        return agentProperties.getSaasUrl() + "/api/agent/v1/appspec/versions/agent/" + agent_id;
    }

    private String getAgentAppspecURL(String agent_id, AppspecVersion appspecVersion) {
        // The version name and number become path segments with a trailing slash; agent id a1,
        // name N and version 3 give ".../appspec/agent/a1/N/3/" under the SaaS URL.
        return agentProperties.getSaasUrl() + "/api/agent/v1/appspec/agent/" + agent_id + "/" + appspecVersion.getAppspecName()
                + "/" + appspecVersion.getVersion() + "/";
    }


    private AppspecVersions getAgentAppspecVersions(String agent_id) throws IOException, AuthenticationException {
        AppspecVersions appspecVersions = itemGetter.getItem(AppspecVersions.class, getAgentAppspecVersionsURL(agent_id));
        return appspecVersions;
    }


    private Application getAgentApplication(String agent_id, AppspecVersion appspecVersion) throws IOException, AuthenticationException {
        AppspecString appspec = itemGetter.postItem(AppspecString.class, getAgentAppspecURL(agent_id, appspecVersion), appspecRequest);
         // Any parse failure is wrapped in an IOException, so callers see the same checked
         // exception as for transport errors.
         try {
            return ApplicationFactory.readFrom(appspec.getAppspec());
        } catch (Exception e) {
             throw new IOException(e);
        }
    }


    private Application getApplicationFromCache(String agent_id, AppspecVersion appspecVersion) throws IOException, AuthenticationException {
       // Lookup uses the version's key, not the application name, so a new version of an app
       // misses the cache and triggers a fetch. The audit message is logged only on such a fetch,
       // not on cache hits.
       Application application =  cachedAppspecs.getIfPresent(appspecVersion.getKey());
       if(application == null) {
           application = getAgentApplication(agent_id, appspecVersion);
           cachedAppspecs.put(appspecVersion.getKey(), application);
           AuditLog.info(AgentMsg.AGENTCORE_NEW_APPSPEC_RECEIVED.getInfaMessage(application.getName(), application.getVersion()));
       }

        return application;
    }


    private List<Application> getAgentApplications(String agent_id, AppspecVersions appspecVersions) throws IOException, AuthenticationException, AgentStopCloudRequestException, AgentRestartCloudRequestException {
        List<Application> applications = new ArrayList<Application>();
        for (AppspecVersion appspecVersion : appspecVersions.getAppspecVersions()) {
            // The control entries are checked before any fetch for that entry. Applications
            // gathered from earlier entries are discarded when the exception is thrown, and later
            // entries are not processed.
            if ("StopAgent".equals(appspecVersion.getAppspecName())) {
                log.info("received agent shutdown command from server");
                throw new AgentStopCloudRequestException();
            }
            if ("RestartAgent".equals(appspecVersion.getAppspecName())) {
                log.info("received agent restart command from server");
                throw new AgentRestartCloudRequestException();
            }
            applications.add(getApplicationFromCache(agent_id, appspecVersion));
        }
        return applications;
    }

    @Override
    public List<Application> getAgentApplications() throws IOException, AuthenticationException, AgentStopCloudRequestException, com.valmeto.saas.infaagent.agentcore.AgentRestartCloudRequestException
    {
        // The agent id is read once, so the versions request and every appspec request in this
        // call use the same id.
        String agentId = agentProperties.getId();
        AppspecVersions appspecVersions = getAgentAppspecVersions(agentId);
        return  getAgentApplications(agentId, appspecVersions);
    }

    /**
     * Interface to get Agent Applications
     */
    interface AppspecGetter {
        public AppspecVersions getAgentAppspecVersions(String agent_id) throws IOException;
        public String getAgentAppspec(String agent_id, String type, String version) throws IOException;
    }


}
