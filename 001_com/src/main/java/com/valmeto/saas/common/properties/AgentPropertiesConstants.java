/*
 * Shared agent-side constants for components, agent files, applications and packages handled
 * during upgrade and migration, property keys and marker names, plus enums for pending agent
 * actions and upgrade statuses and a GMT timestamp formatter. Only class loading does work here,
 * setting the formatter's time zone; the static methods return fixed values. Several public String
 * fields are not final and behave as shared mutable settings.
 */
package com.valmeto.saas.common.properties;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AgentPropertiesConstants {

    // component version
    public static final int COMPONENT_MAJOR_VERSION = 0;
    /**
     * Codes run consecutively from 0 for the major version through 6 for the database, one per
     * component.
     */
    public static final int COMPONENT_AGENTCORE_AGENTMGR = 1;
    public static final int COMPONENT_TOMCAT = 2;
    public static final int COMPONENT_RDTM = 3;
    public static final int COMPONENT_DRIVERS = 4;
    public static final int COMPONENT_MISC = 5;
    public static final int COMPONENT_DATABASE = 6;


    // agent core file
    public static final String AGENT_CORE_VERSION_FILE = "agentcoreversion";
    /**
     * These file names are not final, so code anywhere can reassign them; the first three are
     * relative paths one directory up.
     */
    public static String AGENT_WEBAPP_INI_FILE = "../infaagent.ini";
    public static String AGENT_WEBAPP_PROXY_FILE = "../proxy.ini";
    public static String AGENT_CHANNEL_URL_FILE = "../channel.ini";
    public static String AGENT_WEBAPP_CONFIG_FILE = "tomcat.cfg";

    // agent properties file
    public static final String INFAAGENT_PROPERTY_WAIT_FOR_APPS_TO_STOP = "wait_for_apps_to_stop";
    public static final String INFAAGENT_PROPERTY_DIS_TASK_COMPLETE_WAIT_TIME = "dis_task_complete_wait_time";

    // online upgrade specific
    // for location of agentcoreVersion
    public static final String AGENT_CORE_UPGRADE_APP_NAME = "agentcore";

    // for the DI application's properties.
    public static String DATA_INTEGRATION_APP = "Data_Integration_Server";

    public static String PROCESS_ENGINE = "process-engine";

    /**
     * Also non-final, so the application version text can be changed at run time.
     */
    public static String DATA_INTEGRATION_APP_VERSION = "24.0";

    public static String DATA_INTEGRATION_TOMCAT_PORT = "DI_TOMCAT_PORT";
    /**
     * The invalid-port marker is kept as the string -1 rather than an int.
     */
    public static String DATA_INTEGRATION_TOMCAT_PORT_INVALID = "-1";

    public static final String DATA_INTEGRATION_APP_TOMCAT_CFG = "TOMCAT_CFG";
    public static final String DATA_INTEGRATION_APP_SYSTEM_CFG = "SYSTEM_CFG";
    public static final String DATA_INTEGRATION_APP_TUNNEL_TIMEOUT_PERIOD = "TunnelTimeoutPeriod";
    public static final String DATA_INTEGRATION_APP_NETWORK_TIMEOUT_PERIOD = "NetworkTimeoutPeriod";
    public static final String DATA_INTEGRATION_APP_TUNNEL_RETRY_INTERVAL = "TunnelRetryInterval";
    public static final String DATA_INTEGRATION_APP_NETWORK_RETRY_INTERVAL = "NetworkRetryInterval";

    public static final String DATA_INTEGRATION_PACKAGE = "ICSAgent";
    /**
     * One comma-separated string rather than an array, so readers have to split it on commas.
     */
    public static final String DATA_INTEGRATION_PACKAGE_SEQUEL = "ICSAgent_R50,ICSAgentPatch_R50,ICSAgent_R52,ICSAgentPatch_R52,ICSAgent_R53,ICSAgentPatch_R53,ICSAgentDriver_V2,ICSAgentDriver_V3,ICSAgentDriver_V4";
    public static final String AGENT_CORE_UPGRADE_PACKAGE_NAME = "agentcoreupgrade";

    /**
     * Together with ICSAgent, agentcoreupgrade and the list above, these two names make up exactly
     * the text returned by defaultNoLicensePackagesForSaasProperties, which spells them out
     * literally, so editing a constant here does not change that list.
     */
    public static final String ADMINISTRATOR_PACKAGE_NAME = "Administrator_R1,Administrator_R2";

    public static final String ADMINISTRATOR_APP = "Administrator";

    public static final String STOP_AGENT_APP = "StopAgent";

    public static final String STOP_AGENT_APP_VER = "1.0";

    public static final String RESTART_AGENT_APP = "RestartAgent";

    public static final String RESTART_AGENT_APP_VER = "1.0";

    public static final String IICS_MIGRATION_BACKUP_EXT = ".ics.mig.bkp";

    public static final String IICS_MIGRATION_EXT_CONN_MIGRATE_MARKER = "migrate_to_iics_marker";
    public static final String IICS_MIGRATION_EXT_CONN_MIGRATED_MARKER = "migrated_to_iics_marker";

    /**
     * pending agent actions and their codes
     */
    public enum AgentPendingAction {

        /**
         * Each pending action is identified by a one-letter code: S, R or B.
         */
        StopAgent("S"), RestartAgent("R"), AgentRollbackToICS("B");

        private String action;

        private AgentPendingAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            // Changes the code on the shared enum constant itself, so every user of that constant
            // sees the new code for the rest of the run.
            this.action = action;
        }
    }

    /**
     * return the packages which app in it need not to allocate the agent-license
     * 
     * @return string default value
     */
    public static final String defaultNoLicensePackagesForSaasProperties() {
        // DO NOT add other packages
        return "ICSAgent,agentcoreupgrade,ICSAgent_R50,ICSAgentPatch_R50,ICSAgent_R52,ICSAgentPatch_R52,ICSAgent_R53,ICSAgentPatch_R53,ICSAgentDriver_V2,ICSAgentDriver_V3,ICSAgentDriver_V4,Administrator_R1,Administrator_R2";
    }

    /**
     * upgrade status keys
     */
    public enum UpgradeStatus {
        /**
         * Each status carries a message key for its text; all keys but the last share the
         * upgrade.status prefix.
         */
        NotUpgrading("upgrade.status.not.upgrading"),
        Downloading("upgrade.status.downloading"),
        Unzipping("upgrade.status.unzipping"),
        CopyingFiles("upgrade.status.copying.files"),
        WaitingForJobsToComplete("upgrade.status.waiting.for.jobs.to.complete"),
        PerformingComponentUpgrade("upgrade.status.performing.component.upgrade"),
        StartingTomcat("upgrade.status.starting.tomcat"),
        StoppingTomcat("upgrade.status.stopping.tomcat"),
        RestartingAgent("upgrade.status.restarting.agent"),
        UpToDate("upgrade.status.up.to.date"),
        OutOfDate("upgrade.status.out.of.date"),
        AgentCoreUpgrading("upgrade.agentcore.upgrading");

        private String messageKey;

        private UpgradeStatus(String messageKey) {
            this.messageKey = messageKey;
        }

        public String getMessageKey() {
            return messageKey;
        }
    }

    /**
     * Agent configuration timestamp format, in GMT
     */
    public static String AGENT_CONFIGURATION_TIMESTAMP_FORMAT_IN_STRING = "yyyy/MM/dd HH:mm:ss Z";
    /**
     * The default timestamp is the four-letter text NULL, not a null reference.
     */
    public static String AGENT_CONFIGURATION_DEFAULT_TIMESTAMP = "NULL";
    public static SimpleDateFormat AGENT_CONFIGURATION_TIMESTAMP_FORMAT = new SimpleDateFormat(
            AGENT_CONFIGURATION_TIMESTAMP_FORMAT_IN_STRING);
    static {
        // Runs once at class load, so every format and parse through this shared formatter uses
        // GMT, which the Z pattern prints as +0000.
        AGENT_CONFIGURATION_TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * 2 * 60 * 1000 = 120000 milliseconds, two minutes, readable only through
     * getAgentCorePingIntervalMillis.
     */
    private final static long AGENTCORE_PING_INTERVAL = 2 * 60 * 1000;

    public static long getAgentCorePingIntervalMillis() {
        return AGENTCORE_PING_INTERVAL;
    }

    /**
     * Private, so the start version text 50.0 is read only through getAgetcoreIICSStartVersion.
     */
    private final static String AGENTCORE_IICS_START_VERSION = "50.0";

    public static String getAgetcoreIICSStartVersion() {
        return AGENTCORE_IICS_START_VERSION;
    }

    public static final String IICS_AGENTCORE_MIGRATED_MARKER = "agent_migrated_to_iics_marker";
    public static final String IICS_AGENTCORE_ROLLEDBACK_MARKER = "agent_rolledback_from_iics_marker";
}
