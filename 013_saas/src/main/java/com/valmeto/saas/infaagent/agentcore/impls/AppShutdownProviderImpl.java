package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.application.AppLifeCycleState;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.lcm.AppShutdownModeProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decide whether to gracefully stop the application. Resolution behavior is as follows:
 * When the parameter wait_for_apps_to_stop is true, the shutdown mode of all app specs is soft_stop.
 * Otherwise the desired status reported by service discovery decides: soft_stop when it is SOFT_STOP,
 * stop in every other case, including when the status cannot be determined.
 */
public class AppShutdownProviderImpl implements AppShutdownModeProvider {

    private static final Logger LOG = LoggerFactory.getLogger(AppShutdownProviderImpl.class);
    private ServiceDiscovery serviceDiscovery;
    private AgentProperties agentProperties;
    private boolean waitForAppsToShutdown;

    public AppShutdownProviderImpl(ServiceDiscovery serviceDiscovery, AgentProperties agentProperties){
        this.serviceDiscovery = serviceDiscovery;
        this.agentProperties = agentProperties;
        // Read once here; a later change to the property has no effect on this instance. Only
        // "true", in any case, enables it.
        this.waitForAppsToShutdown = "true".equalsIgnoreCase(agentProperties.getProperty("wait_for_apps_to_stop"));

    }


    @Override public String getShutdownMode(Application application) {
        if(waitForAppsToShutdown){
            return "soft_stop";
        }

        try {
            // A null body does not match SOFT_STOP and so gives "stop".
            String desiredStatus =
                    serviceDiscovery.getDesiredStatus(agentProperties.getId(), application.getName(), application.getVersion()).getBody();
            if (AppLifeCycleState.SOFT_STOP.name().equals(desiredStatus)) {
                return "soft_stop";
            }
            else {
                return "stop";
            }
        }
        catch (Throwable e){
            LOG.warn("Unable to determine shutdown mode for [" + application.getName() + "_" + application.getVersion() + ". Default to stop.");
            return "stop";
        }
    }
}
