package com.valmeto.saas.infaagentv3.agentcore;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 *Defines APIs exposed by the agent manager process.
 */

public interface AgentMgrApi extends Remote {
    /**
     * To call agent pre-configuration (identity service setup). Agent configuration starts in an asynchronous manner and continues until the agent becomes available, or an error occurs.
     * @param userName
     * @param password
     * @param podUrl
     * @param agentGroupName
     * @return True if successful.
     */
    public boolean configure(String userName, String password, String podUrl, String agentGroupName) throws RemoteException;
    
    /**
     * Variant of configure that takes a token in place of the password. Like every method
     * here, it is called through RMI. Arguments and results must therefore be serializable, and
     * callers must handle RemoteException for connection failures as well as remote errors.
     */
    public boolean configureWithToken(String userName,String token,String agentGroupName) throws RemoteException;

    /**
     * To call agent termination.
     */
    public void shutdown() throws RemoteException;
    
    /**
     * Returns the current agent status.
     */
    public GetStatusResponse getStatus() throws RemoteException;
    
    /**
     * Returns true if an agent was previously configured (has valid props).
     */
    public boolean isConfigured() throws RemoteException;
    
    /**
     * Returns true if the current agent configuration is valid.
     */
    public boolean isConfigurationValid() throws RemoteException;
    
    /**
     * Indicates if the agent count limit is reached (by an org).
     */
    public boolean isAgentCountLimitReached() throws RemoteException;
    
    /**
     * Updates agent status file and in-memory agent status.
     */
    public void updateStatus() throws RemoteException;
    
    /**
     * Logs the message received using the Agent Manager logger.
     * @param msg
     */
    public void logMessage(String msg) throws RemoteException;
    
    /**
     * Notifies the agent manager that expected services were stopped.
     */
    public void notifyResourceReleased() throws RemoteException;

    /**
     * Returns the master URL.
     */
    public String getMasterUrl() throws RemoteException;

    /**
     * Returns map containing proxy information.
     */
    public Map<String, String> getProxySettings() throws RemoteException, AgentCoreException;
    
    /**
     * Saves proxy settings.
     * @param proxyInfo
     */
    public void saveProxySettings(Map<String, String> proxyInfo) throws RemoteException, AgentCoreException;
}
