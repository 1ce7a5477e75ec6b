/*
 * Exposes a single query: the list of AppspecVersion values reported as supported apps.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.saas.common.appspec.AppspecVersion;

import java.util.List;

public interface ImageProperties
{
	List<AppspecVersion> getSupportedApps();
}
