/*
 * Agent manager helpers: at class load it picks one of two on-disk layouts and builds the
 * properties and config objects for it. It also wraps calls to the agent core's remote service for
 * status and configuration checks. The layout is the platform one when both a conf and a data
 * directory exist in the working directory, and it decides where the properties, config, lock and
 * ini files live. Each remote wrapper looks up the service anew and passes any RemoteException on
 * to its caller.
 */
package com.valmeto.saas.infaagentv3.agentmgr;

import com.valmeto.saas.infaagentv3.agentcore.AgentCoreException;
import com.valmeto.saas.infaagentv3.agentcore.GetStatusResponse;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Common {

    private static String AGENTMGR_PROPERTIES_FILE = "agentmgr.properties";
    private static String AGENTMGR_CONFIG_FILE = "agentmgr.cfg";
    public static final String APP_LOCK_FILE = "agentmgr.lock";
    private static String AGENTMGR_CONF_DIR = "conf";
    private static String AGENTMGR_DATA_DIR = "data";
    public static AgentMgrProperties AGENTMGR_PROPERTIES;
    public static AgentMgrProperties AGENTMGR_CONFIG;
    private static boolean platform_agentmgr = false;

    private static Logger _LOGGER;

    static {

        File file_conf = new File(AGENTMGR_CONF_DIR);
        File data_conf = new File(AGENTMGR_DATA_DIR);

        // Both entries must exist and be directories. For example, a conf directory without a data
        // directory selects the flat layout, with both files directly in the working directory.
        platform_agentmgr = (file_conf.exists() && file_conf.isDirectory() && data_conf.exists() && data_conf.isDirectory());

        if (platform_agentmgr) {
            AGENTMGR_PROPERTIES = new AgentMgrProperties (AGENTMGR_CONF_DIR + File.separator + AGENTMGR_PROPERTIES_FILE);
            AGENTMGR_CONFIG = new AgentMgrConfig (AGENTMGR_CONF_DIR + File.separator + AGENTMGR_CONFIG_FILE);
        } else {
            AGENTMGR_PROPERTIES = new AgentMgrProperties (AGENTMGR_PROPERTIES_FILE);
            AGENTMGR_CONFIG = new AgentMgrConfig (AGENTMGR_CONFIG_FILE);
        }
        _LOGGER = Logger.getLogger (Common.class);
    }

    /**
     * Reports the core as up when looking up its service completes without a RemoteException; no
     * method is called on the service itself.
     */
    public static boolean isAgentCoreUp() {
        try {
            com.valmeto.saas.infaagentv3.agentcore.Common.getAgentCoreService();
            return true;
        } catch (RemoteException ex) {
            return false;
        }
    }

    public static boolean isConfigured() throws RemoteException {
        return com.valmeto.saas.infaagentv3.agentcore.Common.getAgentCoreService().isConfigured();
    }

    public static boolean isConfigurationValid() throws RemoteException {
        return com.valmeto.saas.infaagentv3.agentcore.Common.getAgentCoreService().isConfigurationValid();
    }

    public static GetStatusResponse getAgentCoreStatus() throws RemoteException {
        return com.valmeto.saas.infaagentv3.agentcore.Common.getAgentCoreService().getStatus();
    }

    public static void agentCoreTestConnection() throws RemoteException {
        com.valmeto.saas.infaagentv3.agentcore.Common.getAgentCoreService().updateStatus();
    }

    public static String getAgentMainRoot() {
        return com.valmeto.saas.infaagentv3.agentcore.Common.getAgentMainRoot();
    }

    public static String getAgentRoot() {
        return com.valmeto.saas.infaagentv3.agentcore.Common.getAgentRoot();
    }
    
    public static boolean isPlatformAgentMgr() {
        return platform_agentmgr;
    }
    
    /**
     * In the flat layout the lock sits under the agent main root, so that root must be set before
     * this is called, as Main does before locking.
     */
    public static String getLockFile() {
        if (platform_agentmgr) {
            return AGENTMGR_DATA_DIR + File.separator + APP_LOCK_FILE;
        } else {
            return getAgentMainRoot() + File.separator + APP_LOCK_FILE;
        }
    }

    /**
     * In the platform layout the ini file is read from the conf directory under the agent main
     * root, not from the main root itself.
     */
    public static Properties getAgentIniProperties() throws IOException, AgentCoreException {
        String propertyFilePath;
        if (platform_agentmgr) {
            propertyFilePath = getAgentMainRoot() + File.separator + AGENTMGR_CONF_DIR + File.separator + "infaagent.ini";
        } else {
            propertyFilePath = getAgentMainRoot() + File.separator + "infaagent.ini";
        }
        return com.valmeto.saas.infaagentv3.agentcore.Common.loadProperties(propertyFilePath);
    }

}
