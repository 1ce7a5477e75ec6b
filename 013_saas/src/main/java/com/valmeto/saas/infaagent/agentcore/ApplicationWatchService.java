/*
 * Polled by the state machine for the application list; each checked exception maps to its own
 * event or stop mode there.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.runtime.common.application.Application;

import java.io.IOException;
import java.util.List;

public interface ApplicationWatchService
{

	List<Application> poll()
		throws AuthenticationException, IOException, AgentStopCloudRequestException, AgentRestartCloudRequestException;
}
