package com.valmeto.saas.infaagent.appscommon;

/**
* Credentials a configurator registers the agent with.
*/
public interface Credentials
{
	String getUserName();

	String getPassword();

	String getPodUrl();
}
