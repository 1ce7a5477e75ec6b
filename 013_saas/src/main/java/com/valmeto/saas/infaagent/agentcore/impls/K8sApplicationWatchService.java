/*
 * Wraps another watch service. Each poll first fetches the agent's appspec versions from
 * AppSpecService and then polls the delegate. It returns the delegate's applications unless the
 * fetched list contains an appspec named StopAgent, in which case it returns an empty list.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.common.appspec.AppspecVersion;
import com.valmeto.saas.common.appspec.AppspecVersions;
import com.valmeto.saas.app.api.agent.v1.AppSpecService;
import com.valmeto.saas.infaagent.agentcore.AgentRestartCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.AgentStopCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.ApplicationWatchService;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class K8sApplicationWatchService implements ApplicationWatchService {

	private final Logger LOG = LoggerFactory.getLogger(K8sApplicationWatchService.class);
	
	private final AppSpecService appSpecService;
	private final AgentProperties agentProperties;
	private final ApplicationWatchService delegate;
	
	public K8sApplicationWatchService(ApplicationWatchService delegate, AgentProperties agentProperties, AppSpecService appSpecService) {
		super();
		this.delegate = delegate;
		this.agentProperties = agentProperties;
		this.appSpecService = appSpecService;
	}
	
	@Override
	public List<Application> poll() throws AuthenticationException, IOException, AgentStopCloudRequestException, AgentRestartCloudRequestException {

		AppspecVersions currentAppspecVersions = null;
		// Any failure, errors included, is logged and rethrown as an IOException, and the delegate
		// is not polled.
		try {
			currentAppspecVersions = appSpecService.getAgentAppspecs(agentProperties.getId());
		} catch (Throwable t) {
			LOG.warn("Polling error occurred", t);
			throw new IOException("Polling error occurred: " + t.getMessage(), t);
		}

        // The delegate is polled before the StopAgent check, so its own side effects happen even
        // when shutdown is requested.
        List<Application> delegateApps = delegate.poll();
        List<Application> emptyAppList= new ArrayList<Application>();
        
        // Logging only; the delegate's list is returned unchanged.
        delegateApps.stream().forEach(a->  LOG.info("Should be running apps: " + a.getName() + " " + a.getVersion()));
      for (AppspecVersion av : currentAppspecVersions.getAppspecVersions()) {
       	LOG.info("Version from cloud: " + av.getAppspecName() + " " +av.getVersion());
        // One match is enough: the loop stops at the first entry named StopAgent and returns a
        // fresh empty list.
        if("StopAgent".equals(av.getAppspecName()))
        {
        	LOG.info("received agent shutdown command from server");
        	return emptyAppList;
        }
        }
        return delegateApps;
    }
	
}
