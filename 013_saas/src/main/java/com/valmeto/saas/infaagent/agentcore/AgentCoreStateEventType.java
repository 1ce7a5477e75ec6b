/*
 * Event kinds for the agent-core state machine: login, network recovery, LCM updates and stop.
 */
package com.valmeto.saas.infaagent.agentcore;

public enum AgentCoreStateEventType {
	LOGIN_SUCCEEDED,
	LOGIN_FAILED,
	
	NETWORK_ERROR_OCCURED,
	NETWORK_RECOVERED_AUTHENTICATE,
	NETWORK_RECOVERED_POLL,
	
	UPDATE_LCM,
	STOP_REQUESTED,
	UPDATED_LCM;

}
