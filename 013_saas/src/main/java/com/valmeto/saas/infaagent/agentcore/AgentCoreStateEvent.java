/*
 * Event handed to a state: its machine, its type and an untyped payload.
 */
package com.valmeto.saas.infaagent.agentcore;

public interface AgentCoreStateEvent {
	public AgentCoreStateMachine getContext();
	public AgentCoreStateEventType getEventType();
	public Object getEventData();
}
