package com.valmeto.saas.infaagent.agentcore;

/**
* A marker interface for credentials.
*/
public interface Credentials
{

}
