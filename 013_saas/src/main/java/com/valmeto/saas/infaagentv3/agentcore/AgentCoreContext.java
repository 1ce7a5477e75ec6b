package com.valmeto.saas.infaagentv3.agentcore;

/**
 * Read-only view of the running agent core's state and directories.
 */
public interface AgentCoreContext {
    /**
     * 
     * @return True if the agent core is running properly.
     */
    public boolean isRunning();
    
    /**
     * @return Agent's data directory.
     */
    public String getDataDir();
    
    /**
     * @return Agent's configuration directory.
     */
    public String getConfDir();
}
