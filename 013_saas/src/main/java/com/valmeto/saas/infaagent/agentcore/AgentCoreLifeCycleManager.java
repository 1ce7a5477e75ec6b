/*
 * Lifecycle manager for the agent core, adding a start step that may throw.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.saas.lcm.LifecycleManager;

public interface AgentCoreLifeCycleManager extends LifecycleManager {
	public void start() throws Exception;
}
