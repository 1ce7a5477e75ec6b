package com.valmeto.saas.common.agent;

/**
 * What the agent's configuration managers (such as ServerlessAgentConfigurationManager) extend.
 */
public abstract class BaseConfigurationManager {
}
