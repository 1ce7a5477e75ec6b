/*
 * Body of AgentRegistration.registerWithTokenWithUnsecurePassword, the token-mode counterpart of
 * AgentRegistrationRequest that adds userName, token and orgId. The eight constructor values are
 * final; instanceId, cloudProvider, agentFingerPrint and secured are set afterwards when known.
 * Jackson serializes every private field by name through field visibility ANY.
 */
package com.valmeto.saas.app.api.internal.v2;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * {"userName", "token", "hostName", "name", "platform", "agentGroup", "alwaysCreate", "orgId",
 * "instanceId", "cloudProvider", "agentFingerPrint", "secured"}
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AgentTokenRegistrationRequest {

	private final String userName;
	private final String token;
	private final String hostName;
	private final String name;
	private final String platform;
	private final String agentGroup;
	private final boolean alwaysCreate;
	private final String orgId;
	/**
	 * Unlike in AgentRegistrationRequest, instanceId is optional here and stays null unless
	 * setInstanceId is called.
	 */
	private String instanceId;
	private String cloudProvider;
	private String agentFingerPrint;
	private boolean secured;

	public AgentTokenRegistrationRequest(String userName, String token, String hostName, String name, String platform,
			String agentGroup, boolean alwaysCreate, String orgId) {
		this.userName = userName;
		this.token = token;
		this.hostName = hostName;
		this.name = name;
		this.platform = platform;
		this.agentGroup = agentGroup;
		this.alwaysCreate = alwaysCreate;
		this.orgId = orgId;
	}

	public void setInstanceId(String instanceId) {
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
