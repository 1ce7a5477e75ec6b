/*
 * Builds state-machine events, with or without a payload, that AgentCoreState handlers then
 * consume.
 */
package com.valmeto.saas.infaagent.agentcore;

public interface AgentCoreStateEventFactory {
	public AgentCoreStateEvent create(AgentCoreStateMachine context, AgentCoreStateEventType eventType, Object eventData);
	public AgentCoreStateEvent create(AgentCoreStateMachine context, AgentCoreStateEventType eventType);
}
