package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.runtime.common.application.Application;

import java.io.IOException;

/**
 * Stores application specifications.
 *
 */
public interface AppSpecStorage
{
	/**
	 * Store the application's specification.
	 * 
	 * @param spec
	 *            application specification
	 * @throws IOException
	 */
	void store(Application spec)
		throws IOException;
}
