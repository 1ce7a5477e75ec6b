package com.valmeto.saas.infaagent.agentcore;

/**
 * Indicates that a cloud POLL request triggered the execution of an agent stop
 */
public class AgentStopCloudRequestException
	extends Exception
{

}
