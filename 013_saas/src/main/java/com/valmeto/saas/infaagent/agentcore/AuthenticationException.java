/*
 * Checked failure of a login or configuration step that carries only a message.
 */
package com.valmeto.saas.infaagent.agentcore;

@SuppressWarnings("serial")
public class AuthenticationException
	extends Exception
{

	public AuthenticationException(String msg)
	{
		super(msg);
	}

}
