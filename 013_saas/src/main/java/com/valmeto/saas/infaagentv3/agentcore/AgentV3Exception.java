/*
 * Checked base exception for agent errors; each constructor passes its message and cause unchanged
 * to Exception.
 */
package com.valmeto.saas.infaagentv3.agentcore;

public class AgentV3Exception extends Exception {

    public AgentV3Exception() {
    }
    
    public AgentV3Exception(String message) {
        super(message);
    }
    
    public AgentV3Exception(Throwable cause) {
        super(cause);
    }
    
    public AgentV3Exception(String msg, Throwable cause) {
        super(msg, cause);
    }   
}
