/*
 * Body of AgentRegistration.registerWithUnsecurePassword. The six constructor values are final;
 * cloudProvider, agentFingerPrint and secured are optional extras set afterwards. Jackson writes
 * all nine private fields under their own names through field visibility ANY.
 */
package com.valmeto.saas.app.api.internal.v2;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * {"agentGroup", "hostName", "platform", "alwaysCreate", "name", "instanceId", "cloudProvider",
 * "agentFingerPrint", "secured"}
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AgentRegistrationRequest {

	private final String agentGroup;
	private final String hostName;
	private final String platform;
	private final boolean alwaysCreate;
	private final String name;
	private final String instanceId;
	/**
	 * Stays null unless setCloudProvider is called.
	 */
	private String cloudProvider;
	private String agentFingerPrint;
	/**
	 * Stays false unless setSecured is called.
	 */
	private boolean secured;

	public AgentRegistrationRequest(String agentGroup, String hostName, String platform, boolean alwaysCreate,
			String name, String instanceId) {
		this.agentGroup = agentGroup;
		this.hostName = hostName;
		this.platform = platform;
		this.alwaysCreate = alwaysCreate;
		this.name = name;
		this.instanceId = instanceId;
	}

	public void setCloudProvider(String cloudProvider) {
		this.cloudProvider = cloudProvider;
	}

	public void setAgentFingerPrint(String agentFingerPrint) {
		this.agentFingerPrint = agentFingerPrint;
	}

	public void setSecured(boolean secured) {
		this.secured = secured;
	}

}
