/*
 * A mutable pair carried by STOP_REQUESTED and LOGIN_FAILED events. It holds the StopMode that
 * selects how stop shuts down the lifecycle manager, plus optional extra data such as reconfigure
 * credentials, or null.
 */
package com.valmeto.saas.infaagent.agentcore;

public class AgentCoreStopEventInfo
{
	private StopMode stopMode;
	private Object stopModeInfo;

	public AgentCoreStopEventInfo(StopMode stopMode, Object stopModeInfo)
	{
		this.stopMode = stopMode;
		this.stopModeInfo = stopModeInfo;
	}

	public StopMode getStopMode()
	{
		return stopMode;
	}

	public void setStopMode(StopMode stopMode)
	{
		this.stopMode = stopMode;
	}

	public Object getStopModeInfo()
	{
		return stopModeInfo;
	}

	public void setStopModeInfo(Object stopModeInfo)
	{
		this.stopModeInfo = stopModeInfo;
	}
}
