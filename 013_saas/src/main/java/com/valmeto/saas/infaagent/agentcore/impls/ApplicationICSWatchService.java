/*
 * Fetches the agent's applications from a remote service through ICSAgentAppspecGetter at most
 * once per polling period, waiting out the rest of the period before fetching. The status observer
 * reconciles the fetched list, it is reported to the observer together with the agent version, and
 * the reconciled list is returned.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.retry.ConstantBackOffPolicy;
import com.valmeto.saas.discovery.ApplicationStatusObserver;
import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.infaagent.agentcore.AgentRestartCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.AgentStopCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.ApplicationWatchService;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils.ICSAgentAppspecGetter;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class ApplicationICSWatchService implements ApplicationWatchService, Closeable {
	
	
	private ICSAgentAppspecGetter icsAgentAppspecGetter;
    private final long pollingPeriod;
    private long lastPolledTime;
    AgentProperties agentProperties;
    private ApplicationStatusObserver appStatusObserver=null;
    
	public ApplicationStatusObserver getAppStatusObserver() {
		return appStatusObserver;
	}
	
    public ApplicationICSWatchService(JwtTokenManager jwtTokenManager, AgentProperties ap, AgentCoreCfg agentCoreCfg, ApplicationStatusObserver appStatusObserver, long pollingPeriod, Optional<Collection<String>> includeConnectorList, Optional<Collection<String>> includePackageList)   {
    	icsAgentAppspecGetter = new ICSAgentAppspecGetter(jwtTokenManager, ap, agentCoreCfg, includeConnectorList, includePackageList);
        this.pollingPeriod = pollingPeriod;
        // Starting one full period in the past makes the first poll's wait time zero, so the first
        // fetch happens at once.
        lastPolledTime = System.currentTimeMillis() - this.pollingPeriod;
        agentProperties = ap;
        this.appStatusObserver=appStatusObserver;
    }

    
    @Override
    public void close() throws IOException {
    }
    
	@Override
	public List<Application> poll() throws AuthenticationException, IOException, AgentStopCloudRequestException, AgentRestartCloudRequestException {
        List<Application> reconciledApps;
        List<Application> apps;
        long currentTime = System.currentTimeMillis();
        // Example: with a 60000 ms period and a fetch that ended 45000 ms ago, waitTime is 15000
        // and is handed to the back-off policy before fetching.
        long waitTime = pollingPeriod - (currentTime - lastPolledTime);
        
        if (waitTime > 0L) {
            ConstantBackOffPolicy constantBackoff = new ConstantBackOffPolicy(-1, waitTime);
            // When doBackOff() reports false, the method returns null instead of a list, and
            // neither the fetch nor the observer runs.
            if(!constantBackoff.doBackOff()) {
            	return null;
            };
        }
        apps = icsAgentAppspecGetter.getAgentApplications();
        // Set after the fetch, so the next period counts from when this fetch ended.
        lastPolledTime = System.currentTimeMillis();
        // The version is null when there are no agent properties or they carry no version.
        String version= (agentProperties != null && agentProperties.getVersion() != null) ? agentProperties.getVersion() : null;
       
        // The observer's reconciled list, not the raw fetch result, is both reported and returned.
        reconciledApps = appStatusObserver.reconcileReplaceApps(apps) ;
        appStatusObserver.update(reconciledApps, version);
        return reconciledApps;
	}
	
}
