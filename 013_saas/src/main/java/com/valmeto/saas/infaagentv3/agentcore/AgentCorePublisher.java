package com.valmeto.saas.infaagentv3.agentcore;

import com.valmeto.cloud.services.kms.agent.api.AgentKmsDecryptService;
import com.valmeto.saas.infaagent.agentcore.AgentCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports the AgentCore object, and optionally a KMS decrypt service, through a loopback-only RMI
 * registry. Records the registry port, bind names and PID in agentcore.properties in the core's
 * conf directory.
 */
public class AgentCorePublisher {

    // --------------- PROPERTIES --------------
    public static final String PROPERTY_RMI_PORT_NUMBER = "rmi_port_number";
    public static final String PROPERTY_RMI_BIND_NAME = "rmi_bind_name";
    public static final String PROPERTY_RMI_BIND_NAME_KMS = "rmi_bind_name_kms";
    public static final String PROPERTY_PID = "pid";

    // --------------- CONFIGURABLE PARAMETERS --------------
    /** This setting indicates the period for refreshing RMI registry's info (refresh means update the timestamp inside agentcore.properties). */
    public static final String CFG_RMI_INFO_REFRESH_PERIOD = "rmi-info-refresh-period";

    /**
     * Read by the refresh thread on every loop, so a change from setConfig applies after the
     * current sleep.
     */
    public int rmiInfoRefreshPeriod = 300; // seconds

    // ------------------------------------------------------
    // CONSTANTS
    public static final String RMI_BIND_NAME = "AgentCore";
    public static final String RMI_BIND_NAME_KMS = "AgentCoreKMS";

    public static final String AGENTCORE_PROPERTIES_FILE = "agentcore.properties";

    // -----------------------------------------------------
    // RMI REGISTRY PROPERTIES
    // -----------------------------------------------------
    /** Only create the RMI registry once per JVM. */
    private static Registry _REGISTRY = null;

    /**
     * Server sockets on the loopback address, for the registry and the exported objects alike:
     * only local processes can reach them.
     */
    private static final RMIServerSocketFactory LOOPBACK_SERVER_SOCKETS =
            port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());

    // -----------------------------------------------------
    // VARIABLES
    // -----------------------------------------------------
    private static Logger _LOGGER = LoggerFactory.getLogger(AgentCorePublisher.class);

    /** Agent core object exposed via RMI. */
    private AgentCore _shell;

    /** KMS decrypt service exposed via RMI. May be null if not needed. */
    private AgentKmsDecryptService _agentKmsDecryptService;

    /** Keeps track of AgentCore's properties. */
    private Properties _agentCoreProperties = new Properties();

    /** Prevents spawn of multiple threads for rmi info refreshing. */
    private AtomicBoolean isRefreshingRMI = new AtomicBoolean(false);

    public AgentCorePublisher(AgentCore shell) {
        _shell = shell;
        _agentKmsDecryptService = null;

        // Placeholders until publish records the real registry port and PID.
        _agentCoreProperties.setProperty(PROPERTY_RMI_PORT_NUMBER, "-1");
        _agentCoreProperties.setProperty(PROPERTY_RMI_BIND_NAME, RMI_BIND_NAME);
        _agentCoreProperties.setProperty(PROPERTY_RMI_BIND_NAME_KMS, RMI_BIND_NAME_KMS);
        _agentCoreProperties.setProperty(PROPERTY_PID, "-1");
    }

    // ================================================
    // METHOD - PUBLISH
    // ================================================
    /**
     * Publish agent core's interface to make it accessible via RMI.
     * 
     * @throws RemoteException
     * @throws AgentCoreException
     */
    public void publish() throws RemoteException, AgentCoreException {
        publish((AgentKmsDecryptService) null);
    }

    /**
     * Publish agent core's interface to make it accessible via RMI.
     * 
     * @throws RemoteException
     * @throws AgentCoreException
     */
    public void publish(AgentKmsDecryptService agentKmsDecryptService) throws RemoteException, AgentCoreException {
        // The registry is created once per JVM. When it is reused, this call neither rewrites nor
        // saves the properties.
        if (_REGISTRY != null) {
            _LOGGER.info("RMI server started earlier, so just reuse it.");
        } else {
            _LOGGER.info("Starting RMI server...");
            // Stubs name this host; the exported objects below listen on the loopback address only.
            System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
            int portNumber = createRegistry();

            if (portNumber == -1) {
                /** Cannot proceed, no suitable port found for creating RMI registry. */
                _LOGGER.error("RMI registry cannot be created.");
                // Exits the JVM with status 3, so nothing below runs without a registry.
                System.exit(3);
            }

            // Store an RMI info into "agentcore.properties".
            setAgentCoreProperty(PROPERTY_RMI_PORT_NUMBER, Integer.toString(portNumber));
            setAgentCoreProperty(PROPERTY_RMI_BIND_NAME, RMI_BIND_NAME);
            setAgentCoreProperty(PROPERTY_RMI_BIND_NAME_KMS, RMI_BIND_NAME_KMS);
            setAgentCoreProperty(PROPERTY_PID, Utils.getPID());
            saveProperties();
        } // else

        // ------------ REGISTER AGENT CORE TO AGENT REGISTRY ------------
        ExternalService stub = (ExternalService) UnicastRemoteObject.exportObject(_shell, 0, null, LOOPBACK_SERVER_SOCKETS);
        // rebind replaces any earlier binding under the same name, so publishing again does not
        // fail with AlreadyBoundException.
        _REGISTRY.rebind(RMI_BIND_NAME, stub);

        // The field is only set here; unregisterRMI uses it to decide whether the KMS binding must
        // be removed.
        if (agentKmsDecryptService != null) {
            _agentKmsDecryptService = agentKmsDecryptService;
            AgentKmsDecryptService stub_kms = (AgentKmsDecryptService) UnicastRemoteObject.exportObject(_agentKmsDecryptService, 0, null, LOOPBACK_SERVER_SOCKETS);
            _REGISTRY.rebind(RMI_BIND_NAME_KMS, stub_kms);
        } // if

        // Repeated publish calls start at most one refresh thread.
        refreshRMIInfoPeriodically();
    }

    /**
     * Un-Publish agent core's interface.
     */
    public void unpublish() {
        unregisterRMI();      
    }

    public void setConfig(Properties agentCoreConfig) {
        // A missing key keeps the current value. A non-numeric value throws NumberFormatException.
        rmiInfoRefreshPeriod = Integer.parseInt(agentCoreConfig.getProperty(CFG_RMI_INFO_REFRESH_PERIOD, Integer.toString(rmiInfoRefreshPeriod)));
    }

    public Properties getProperties() {
        return _agentCoreProperties;
    }

    // ================================================
    // PRIVATE METHOD
    // ================================================
    /**
     * Creates the RMI registry on a random port, keeps trying up to 10 times, then gives up.
     * <p>
     * The chosen port number lies in the range {@code [1099, 32766]}. Port {@code 1099} is the default port for RMI registry; ports up to
     * {@code 1024} are reserved for privileged processes.
     * 
     * @return The port number on which {@code Registry} object is acquired, or {@code -1} if none could be created.
     * @throws RemoteException
     */
    private int createRegistry() throws RemoteException {
        final int LOWEST_PORT = 1099;
        // nextInt(31668) yields 0..31667. Adding 1099 gives ports 1099..32766.
        final int RANGE_WIDTH = 32767 - 1099;

        Random random = new Random();
        int trial = 10; // number of times to try to acquire the registry.
        // Each attempt uses a freshly chosen random port number.
        while (trial > 0) {
            trial--;

            int chosenPort = random.nextInt(RANGE_WIDTH) + LOWEST_PORT;
            try {
                // The registry listens on the loopback address only, so it is reachable locally only.
                _REGISTRY = LocateRegistry.createRegistry(chosenPort, RMISocketFactory.getDefaultSocketFactory(), LOOPBACK_SERVER_SOCKETS);

                _LOGGER.debug(Messages.getRMIRegistryPortMessage(chosenPort));
                return chosenPort;
            } catch (ExportException ex) {
                // Catching ExportException means the above chosenPort may be unavailable.
                // Try again with another port number.
                _LOGGER.error(Messages.getCannotCreateRMITrialRemainingMessage(trial), ex);
            } // catch
            catch (RemoteException ex) {
                // ExportException is a RemoteException, so its catch must come first. Any other
                // RemoteException is not retried and stops publishing.
                throw ex;
            } // catch
        } // while

        // Block reached if RMI registry cannot be created.
        return -1;
    }

    /**
     * Sets a property of agent core's properties. This method does not save it into agentcore.properties, only under
     * {@code AgentCorePublisher._agentCoreProperties}.
     * 
     * @param key
     * @param value
     */
    private void setAgentCoreProperty(String key, String value) {
        _agentCoreProperties.setProperty(key, value);
    }

    /**
     * Save the configured agentcore's properties into a file agentcore.properties.
     */
    private void saveProperties() throws AgentCoreException {
        FileOutputStream outputStream = null;
        try {
            // The whole file is overwritten on every save, by publish and by the refresh thread.
            outputStream = new FileOutputStream(_shell.getConfDir() + File.separator + AGENTCORE_PROPERTIES_FILE);
            _agentCoreProperties.store(outputStream, "AgentCore's properties");
        } catch (IOException ex) {
            throw new AgentCoreException(ex, "agentcore.exception.cannot.store.agent.core.props");
        } // catch
        finally {
            // Failures on close are ignored; a failed store has already been reported as
            // AgentCoreException.
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Spawns a daemon thread that periodically saves agentcore.properties while the Agent Core is running.
     */
    private void refreshRMIInfoPeriodically() {
        // Only allow one thread to spawn for refreshing RMI info.
        if (isRefreshingRMI.getAndSet(true))
            return;

        // Saves the properties right away, then once every period, until the shell stops running.
        Thread rmiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // isRunning is checked only after each sleep, so the thread can outlive the shell
                // by up to one period.
                while (_shell.isRunning()) {
                    // Save first, sleep later
                    try {
                        saveProperties();
                    } catch (AgentCoreException e) {
                        _LOGGER.error("Cannot save RMI's info file.", e);
                    } // catch

                    try {
                        // Period in seconds as int milliseconds, e.g. 300 gives 300000. An
                        // interrupt just starts the next loop early.
                        Thread.sleep(rmiInfoRefreshPeriod * 1000);
                    } catch (InterruptedException e) {
                    }
                } // while
                // Clears the guard so that a later publish can start a new refresh thread.
                isRefreshingRMI.set(false);
            } // run
        }); // Runnable

        // Daemon, so this thread never keeps the JVM alive.
        rmiThread.setDaemon(true);
        rmiThread.start();
    }

    /**
     * Unbind and unexport AgentCore and AgentCoreKMS.
     */
    private void unregisterRMI() {
        // Nothing was bound if no registry exists.
        if (_REGISTRY != null) {
            try {
                _REGISTRY.unbind(RMI_BIND_NAME);
                // force=true unexports even while calls are in progress.
                UnicastRemoteObject.unexportObject(_shell, true);

                if (_agentKmsDecryptService != null) {
                    _REGISTRY.unbind(RMI_BIND_NAME_KMS);
                    UnicastRemoteObject.unexportObject(_agentKmsDecryptService, true);
                } // if
            } catch (NotBoundException ex) {
                _LOGGER.error("Error shutting down Agent Core.", ex);
            } catch (RemoteException ex) {
                _LOGGER.error("Error shutting down Agent Core.", ex);
            } // catch
        } // shutdown takes place only when RMI registry is bound.
    }
}
