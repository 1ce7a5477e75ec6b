/*
 * Request body for AgentService.updateVersionSecured, filled through the setters and serialized by
 * Jackson from its private fields, as field visibility is ANY and there are no getters.
 */
package com.valmeto.saas.app.api.agent.v1;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * {"version": ..., "agentFingerprint": ...}
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AgentVersionRequest {

	private String version;
	private String agentFingerprint;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAgentFingerprint(String agentFingerprint) {
		this.agentFingerprint = agentFingerprint;
	}

}
