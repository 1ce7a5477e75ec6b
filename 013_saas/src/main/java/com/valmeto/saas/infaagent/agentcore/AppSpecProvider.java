/*
 * Supplies application specifications; any failure surfaces as a checked Exception.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.runtime.common.application.Application;

import java.util.List;

public interface AppSpecProvider
{
	public List<Application> getAppSpecs()
		throws Exception;
}
