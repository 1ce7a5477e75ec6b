/*
 * Wraps a native LifecycleManager that start builds from the supplied builder with global
 * environment properties: master and pod URLs with a trailing slash removed, credential and proxy
 * store paths, agent id and password. The other methods forward to that delegate; before start,
 * cleanShutdown and getActiveAppsAndDependencies return null, stopAllAndShutdown does nothing, and
 * updateRunningApps throws NullPointerException. A second start throws IllegalStateException.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.application.ActiveAppsAndDependencies;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.infaagent.agentcore.AgentCoreLifeCycleManager;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.lcm.LifecycleManager;
import com.valmeto.saas.lcm.LifecycleManagerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class AgentCoreLifeCycleManagerImpl implements AgentCoreLifeCycleManager {
    private final LifecycleManagerFactory.Builder lifeCycleManagerBuilder;
    private AgentProperties agentProperties;
    private LifecycleManager delegateLifeCycleManager;
    private String proxyFile;
    private String iniFile;

    public AgentCoreLifeCycleManagerImpl(final LifecycleManagerFactory.Builder lifeCycleManagerBuilder, final AgentProperties agentProperties, final String iniFile, final String proxyFile) {
        this.lifeCycleManagerBuilder = lifeCycleManagerBuilder;
        this.agentProperties = agentProperties;
        this.iniFile = iniFile;
        this.proxyFile = proxyFile;
    }

    @Override
    public void start() throws Exception {
        // The null check and build run under the lock, so concurrent start calls cannot create two
        // delegates.
        synchronized (this) {
            if (this.delegateLifeCycleManager != null) {
                throw new IllegalStateException("Lifecycle Manager already running!!!");
            }

            Map<String, String> globalProperties = new HashMap<>();
            globalProperties.put("MASTER_URL", this.agentProperties.getMasterUrl().replaceAll("/$", ""));
            globalProperties.put("POD_URL", this.agentProperties.getPodUrl().replaceAll("/$", ""));
            globalProperties.put("AGENT_CREDENTIAL_STORE", this.iniFile);
            globalProperties.put("PROXY_CONFIGURATION_STORE", this.proxyFile);
            globalProperties.put("AGENT_ID", this.agentProperties.getId());
            globalProperties.put("AGENT_PASSWORD", this.agentProperties.getPassword());

            // If build throws, the field stays null and start can be called again.
            delegateLifeCycleManager = this.lifeCycleManagerBuilder.setGlobalAppEnvironmentProperties(globalProperties).build(LifecycleManager.Type.NATIVE);
        }
    }

    @Override
    public void updateRunningApps(List<Application> appList) {
        delegateLifeCycleManager.updateRunningApps(appList);
    }

    @Override
    public Future<Object> cleanShutdown() {
        if (this.delegateLifeCycleManager != null) {
            return this.delegateLifeCycleManager.cleanShutdown();
        }
        // Null when start never ran, so callers must check before waiting on the future.
        return null;
    }

    @Override
    public void stopAllAndShutdown() throws Exception {
        if (this.delegateLifeCycleManager != null) {
            this.delegateLifeCycleManager.stopAllAndShutdown();
        }
    }

    @Override
    public ActiveAppsAndDependencies getActiveAppsAndDependencies() throws Exception {
        if (this.delegateLifeCycleManager != null) {
            return this.delegateLifeCycleManager.getActiveAppsAndDependencies();
        }
        return null;
    }
}
