/*
 * Applies login credentials; failures reach the caller as AuthenticationException or IOException.
 */
package com.valmeto.saas.infaagent.agentcore;

import java.io.IOException;

public interface Configurator
{
	public void configure(com.valmeto.saas.infaagent.appscommon.Credentials credentials)
		throws AuthenticationException, IOException;
}
