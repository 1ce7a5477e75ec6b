/*
 * Abstract base that joins the external-service and agent-core-context contracts in one type,
 * adding no members.
 */
package com.valmeto.saas.infaagent.agentcore;

import com.valmeto.saas.infaagentv3.agentcore.AgentCoreContext;
import com.valmeto.saas.infaagentv3.agentcore.ExternalService;

public abstract class AgentCore implements ExternalService, AgentCoreContext {
}
