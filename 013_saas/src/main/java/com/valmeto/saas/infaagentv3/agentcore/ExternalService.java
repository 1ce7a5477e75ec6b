/*
 * Remote interface returned by Common.getAgentCoreService, adding restart calls to AgentMgrApi.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import com.valmeto.saas.infaagent.agentcore.StopMode;

import java.rmi.RemoteException;

public interface ExternalService extends AgentMgrApi{
    void restart() throws RemoteException;
    void restartWithReason(StopMode stopMode) throws RemoteException;
}
