/*
 * Background poller that checks the agent core about once a second and publishes its state to the
 * GUI as an AGENT_STATUS property change. Each state is a map entry: the key is a status code
 * name, taken from the core's status names or the manager's own status names, and the value is an
 * optional detail text. The previous entry is kept in lastStatus and passed as the old value so
 * listeners can compare states. The loop ends only through System.exit or an exception, such as an
 * interrupt during the sleep.
 */
package com.valmeto.saas.infaagentv3.gui;

import com.valmeto.saas.infaagentv3.agentcore.Common;
import com.valmeto.saas.infaagentv3.agentcore.ExternalService;
import com.valmeto.saas.infaagentv3.agentcore.GetStatusResponse;
import com.valmeto.saas.infaagentv3.gui.GUIConstants.AgentManagerStatus;
import com.valmeto.saas.infaagentv3.gui.GUIConstants.AgentProperty;

import java.rmi.RemoteException;
import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentStatusChecker extends SwingWorker<Void, Void> {

    private static Logger _LOGGER = LoggerFactory.getLogger(AgentStatusChecker.class);
    /**
     * The entry last published; the constructor seeds it and every pass replaces it.
     */
    Map.Entry<String, String> lastStatus;
    private MainWindow mainWin;

    public AgentStatusChecker(Entry<String, String> initStatus, MainWindow mainWin) {
        this.lastStatus = initStatus;
        this.mainWin = mainWin;
    }

    @Override
    protected Void doInBackground() throws Exception {

        while (true) {

            ExternalService agentCoreService = null;

            try {
                // A RemoteException leaves the service null, which the else branch below reports
                // as the core being down.
                agentCoreService = Common.getAgentCoreService();
            } catch (RemoteException e) {
                // unreachable agent core is reported as down below
            }

            Entry<String, String> statusEntry = null;
            String statusDetail = null;

            if (agentCoreService != null) {
                GetStatusResponse statusResp = null;
                Common.Status coreStatusCode = null;
                String statusCodeStr = null;
                // A null response gives an entry whose key and detail are both null. Any failure,
                // including a response whose status code is null, becomes
                // ERROR_GETTING_AGENT_CORE_STATUS.
                try {
                    statusResp = agentCoreService.getStatus();
                    if (statusResp != null) {
                        coreStatusCode = statusResp.getStatus();
                        statusDetail = statusResp.getDetail();
                        statusCodeStr = coreStatusCode.name();
                    }
                } catch (RemoteException e) {
                    _LOGGER.error("Getting of AgentCore's status fails.", e);
                    statusCodeStr = AgentManagerStatus.ERROR_GETTING_AGENT_CORE_STATUS.name();
                } catch (Exception e) {
                    _LOGGER.error("Getting of AgentCore's status fails.", e);
                    statusCodeStr = AgentManagerStatus.ERROR_GETTING_AGENT_CORE_STATUS.name();
                }

                statusEntry = new SimpleEntry<String, String>(statusCodeStr, statusDetail);

                if (_LOGGER.isDebugEnabled() && statusEntry != null && !statusEntry.equals(lastStatus)) {
                    _LOGGER.debug("Agent status code: " + statusEntry.getKey());
                    if (statusEntry.getValue() != null && !statusEntry.getValue().trim().isEmpty()) {
                        _LOGGER.debug("Agent status Detail: " + statusEntry.getValue());
                    }
                }

                // When the core waits for its resources to be released, the manager acknowledges
                // it and exits with status 0. The exit sits in finally, so it happens whether or
                // not the notification succeeded.
                if (Common.Status.WAIT_FOR_RESOURCE_RELEASE.name().equalsIgnoreCase(statusEntry.getKey())) {
                    try {
                        agentCoreService.notifyResourceReleased();
                    } catch (RemoteException e) {
                        _LOGGER.warn("Cannot notify Agent Core that its resources are released.", e);
                    } catch (Exception e) {
                        _LOGGER.warn("Cannot notify Agent Core that its resources are released.", e);
                    } finally {
                        if (_LOGGER.isDebugEnabled()) {
                            _LOGGER.debug("Exiting Agent Manager upon receiving " + Common.Status.WAIT_FOR_RESOURCE_RELEASE.name() + " status from Agent Core.");
                        }
                        System.exit(0);
                    }
                } else {

                    // Missing connectivity is refined by proxy use. A non-blank ProxyHost yields
                    // AGENT_CORE_NO_CONNECTIVITY_USING_PROXY, while a missing or blank host yields
                    // the WITHOUT_PROXY code; in both cases the core's detail is dropped.
                    if (Common.Status.NO_CONNECTIVITY.name().equals(statusEntry.getKey())) {

                        Map<String, String> proxySettings = null;

                        try {
                            proxySettings = agentCoreService.getProxySettings();
                        } catch (RemoteException e) {
                            //Ignore..
                        } catch (Exception e) {
                            _LOGGER.warn(e.getMessage(), e);
                        }
                        String proxyHost = null;
                        if (proxySettings != null) {
                            proxyHost = proxySettings.get("InfaAgent.ProxyHost");
                        }

                        if (proxyHost != null && !proxyHost.trim().isEmpty()) {
                            statusCodeStr = AgentManagerStatus.AGENT_CORE_NO_CONNECTIVITY_USING_PROXY.name();
                        } else {
                            statusCodeStr = AgentManagerStatus.AGENT_CORE_NO_CONNECTIVITY_WITHOUT_PROXY.name();
                        }
                        statusEntry = new SimpleEntry<String, String>(statusCodeStr, null);
                    }

                    // A SwingWorker's property change support skips the event when the old and new
                    // entries are equal. SimpleEntry compares both key and detail, so an unchanged
                    // state fires nothing.
                    firePropertyChange(AgentProperty.AGENT_STATUS.name(), lastStatus, statusEntry);
                }
            } else {

                // With the core unreachable, a restart in progress wins over a shutdown because it
                // is checked last. CONTINUE_RESTART_AFTER_STOP is a property name used here as a
                // status code.
                String mgrStatus = AgentManagerStatus.AGENT_CORE_DOWN_MGR_STATUS.name();

                if (mainWin.isShutdownInProgress()) {
                    mgrStatus = AgentManagerStatus.STOPPING_AGENT_MGR_STATUS.name();
                }

                if (mainWin.isRestartInProgress()) {
                    mgrStatus = AgentProperty.CONTINUE_RESTART_AFTER_STOP.name();
                }

                statusEntry = new SimpleEntry<String, String>(mgrStatus, null);
                
                if (_LOGGER.isDebugEnabled() && !statusEntry.equals(lastStatus)) {
                	_LOGGER.debug("Agent status code: " + mgrStatus);
                }
                
                firePropertyChange(AgentProperty.AGENT_STATUS.name(), lastStatus, statusEntry);
            }
            lastStatus = statusEntry;
            // Sets the polling interval of about one second; an interrupt here ends the worker
            // with an InterruptedException.
            Thread.sleep(1000);
        }
    }
}
