/*
 * Performs the agent's login; the state machine treats an IOException from it as a network error.
 */
package com.valmeto.saas.infaagent.agentcore;

import java.io.IOException;

public interface Authenticator
{
	public void authenticate()
		throws AuthenticationException, IOException;

}
