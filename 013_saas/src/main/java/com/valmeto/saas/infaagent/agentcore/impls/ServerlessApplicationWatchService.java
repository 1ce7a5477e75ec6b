/*
 * Wraps another watch service and, after the first poll, replaces its applications with the
 * versions the cloud currently lists for the agent. The first poll that gets a non-empty delegate
 * list returns that list and seeds a cache from it. Later polls keep each cloud appspec version
 * whose name and StringUtil.getAppSpecVersion form match one of the delegate's apps, fetching
 * specs that are not yet cached. The last returned list is kept and returned again whenever
 * reconciliation gives nothing new.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.common.appspec.AppspecVersion;
import com.valmeto.saas.common.appspec.AppspecVersions;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.app.api.agent.v1.AppSpecService;
import com.valmeto.saas.infaagent.agentcore.AgentRestartCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.AgentStopCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.ApplicationWatchService;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerlessApplicationWatchService implements ApplicationWatchService {

	private final Logger LOG = LoggerFactory.getLogger(ServerlessApplicationWatchService.class);
	
	private final AppSpecService appSpecService;
	private final AgentProperties agentProperties;
	private final ApplicationWatchService delegate;
	/**
	 * Empty until the delegate first returns applications; while it stays empty, every poll goes
	 * through initApplications.
	 */
	private List<Application> previousReturnedApplications = Collections.emptyList();
	/**
	 * Seeded entries use name_version keys while lookups use AppspecVersion.getKey(), so a seeded
	 * entry is reused only where the two keys agree; any miss triggers a cloud fetch.
	 */
	private Map<String, Application> applicationCache = new HashMap<String, Application>();
	
	public ServerlessApplicationWatchService(ApplicationWatchService delegate, AgentProperties agentProperties, AppSpecService appSpecService) {
		super();
		this.delegate = delegate;
		this.agentProperties = agentProperties;
		this.appSpecService = appSpecService;
	}
	
	@Override
	public List<Application> poll() throws AuthenticationException, IOException, AgentStopCloudRequestException, AgentRestartCloudRequestException {

		AppspecVersions currentAppspecVersions = null;
		try {
			// A failed cloud call is rethrown as IOException before the delegate is polled, on the
			// first poll as well.
			currentAppspecVersions = appSpecService.getAgentAppspecs(agentProperties.getId());
		} catch (Throwable t) {
			LOG.warn("Polling error occurred", t);
			throw new IOException("Polling error occurred: " + t.getMessage(), t);
		}

        List<Application> delegateApps = delegate.poll();

        if(previousReturnedApplications.isEmpty()) {
        	return initApplications(delegateApps);
        }
        try {
        	// Any failure during reconciliation, including a failed spec fetch, leaves the
        	// previous list in place.
        	previousReturnedApplications= reconcileApps(delegateApps, currentAppspecVersions);
        }
        catch (Throwable t) {
        	
        }
       return previousReturnedApplications;
    }
	
	private List<Application> reconcileApps(List<Application> delegateApps, AppspecVersions currentAppspecVersions) {
		// No cloud versions means no change: the last returned list is kept.
		if(currentAppspecVersions == null || currentAppspecVersions.getAppspecVersions().isEmpty()) {
			return previousReturnedApplications;
		}

		Set<String> serverLessAppMajorVersions = getServerLessAppMajorVersions(delegateApps);
		// Example: if the delegate holds app X whose version maps to v, cloud entries named X
		// whose versions also map to v are kept, and every other entry is dropped.
		return currentAppspecVersions.getAppspecVersions().stream().filter(av-> serverLessAppMajorVersions.contains(getAppNameMajorVersion(av.getAppspecName(), av.getVersion()))).map(av-> getFromCache(av)).collect(Collectors.toList());
	}
	
	Application getFromCache(AppspecVersion av) {
		// computeIfAbsent stores nothing when the fetch throws, so a later poll tries that spec
		// again.
		return applicationCache.computeIfAbsent(av.getKey(), k-> getApplicationFromCloud(av));
	}
	
	Application getApplicationFromCloud(AppspecVersion av) {
		try {
			Application a = ApplicationFactory.readFrom(appSpecService.getAgentAppspec(
				agentProperties.getId(),
				av.getAppspecName(),
				av.getVersion()).getAppspec());
			LOG.info("fetched appspec from cloud for " + av.toString());
			return a;
		} catch (Throwable th) {
			LOG.warn("error fetching appspec for " + av.toString(), th);
			// Wrapped unchecked so the fetch can run inside computeIfAbsent and the stream; poll()
			// catches it.
			throw new RuntimeException(th);
		}
	}
		
	private Set<String> getServerLessAppMajorVersions(List<Application> delegateApps) {
		return delegateApps.stream().map(a -> getAppNameMajorVersion(a)).collect(Collectors.toSet());
	}
	
	private static String getAppNameMajorVersion(Application a) {
		return getAppNameMajorVersion(a.getName(), a.getVersion());
	}	
	
	private static String getAppNameMajorVersion(String appName, String version) {
		return  appName + "_" + StringUtil.getAppSpecVersion(version);
	}
	
	private List<Application> initApplications(List<Application> delegateApps) {
		 previousReturnedApplications = delegateApps;
		 // toMap throws IllegalStateException if two delegate apps share a name and version, and
		 // that exception leaves poll().
		 applicationCache = delegateApps.stream().collect(Collectors.toMap(ServerlessApplicationWatchService::getApplicationCacheKey, a1 -> a1));
		 for(Application a : delegateApps) {
			 LOG.info("initApplications " + a.getName() + " " + a.getVersion());
		 }
		 return delegateApps;
	}
	
	private static String getApplicationCacheKey(Application a) {
		return a.getName() + "_" + a.getVersion();
	}
}
