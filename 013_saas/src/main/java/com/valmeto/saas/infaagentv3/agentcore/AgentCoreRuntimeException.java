/*
 * Unchecked exception that carries only a message, never a cause.
 */
package com.valmeto.saas.infaagentv3.agentcore;

public class AgentCoreRuntimeException extends RuntimeException {
    
    public AgentCoreRuntimeException(String msg) {
        super(msg);
    }
}
