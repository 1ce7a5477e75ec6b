/*
 * Declares the single operation that fetches the agent's applications as a list, which can fail
 * with I/O, authentication, or cloud stop or restart request exceptions.
 */
package com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.infaagent.agentcore.AgentRestartCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.AgentStopCloudRequestException;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;

import java.io.IOException;
import java.util.List;

public interface AgentAppspecGettter {

	public List<Application> getAgentApplications() throws IOException, AuthenticationException, AgentStopCloudRequestException, AgentRestartCloudRequestException;
	
}
