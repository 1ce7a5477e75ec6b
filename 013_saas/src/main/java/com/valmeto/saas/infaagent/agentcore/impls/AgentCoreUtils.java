/*
 * Handles two steps of the agent core: shutdown and registration. An instance bound to the agent
 * install directory writes an empty exit marker file when shutdown is requested by a user, by the
 * cloud or because of a configuration error. The static toProperties turns a registration result
 * and the current agent properties into the identity set that AgentIdentityServiceConfiguratorImpl
 * hands to updateAndStore. The getMajorVersion overloads cut a dotted version string down to its
 * first segment.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.saas.common.appspec.AppspecVersion;
import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.os.Platform;
import com.valmeto.runtime.common.security.DeviceEncryption;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.agentcore.AgentMsg;
import com.valmeto.saas.app.api.internal.v2.Agent;
import com.valmeto.saas.infaagent.agentcore.StopMode;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentCoreUtils {

    private static final Logger LOG = LoggerFactory.getLogger(AgentCoreUtils.class);
    /**
     * File name of the exit marker, resolved against agentInstallDir in prepareForShutdown.
     */
    public static final String MARKER_AGENT_CORE_EXIT="agentCoreExitMarker";

    private String agentInstallDir;

    public AgentCoreUtils (String agentInstallDir) {
        this.agentInstallDir = agentInstallDir;
    }

    public void prepareForShutdown(StopMode stopMode) {
        AuditLog.info(AgentMsg.AGENT_SHUTDOWN_reason.getInfaMessage(stopMode.name()));
        // Only these three stop modes create the marker; every other mode only writes the audit
        // entry.
        if ( stopMode == StopMode.USER_REQUEST || stopMode == StopMode.CLOUD_REQUEST_STOP || stopMode == StopMode.CONFIGURE_ERROR_STOP) {
            try {
                LOG.info("Initiating Shutdown Procedures!!!");
                File exitMarker = Paths.get(agentInstallDir, MARKER_AGENT_CORE_EXIT).toFile();
                LOG.debug("Creating shutdown marker: " + exitMarker.getAbsolutePath());
                // createNewFile returns false without error when the marker already exists, so
                // repeated stops leave a single marker; the return value is not checked.
                exitMarker.createNewFile();
            } catch (IOException e) {
                // A failed marker creation is logged and swallowed, so shutdown continues without
                // it.
                LOG.warn("Cannot create a marker for exit.", e);
            }
        }
    }

    /**
     * Ids and org come from the registration result, the master URL from the current properties,
     * and the password is stored only in device-encrypted form under PasswordDevice.
     * Properties.setProperty rejects null values, so any null getter result throws
     * NullPointerException. PodUrl is added only when non-empty; in that case updateAndStore keeps
     * whatever pod URL was stored before.
     */
    static Properties toProperties(Agent agent, AgentProperties agentProperties)
            throws FileNotFoundException, SaasException {
        final Properties newProperties = new Properties();
        newProperties.setProperty("InfaAgent.Id", agent.getId());
        newProperties.setProperty("InfaAgent.authId", agent.getAuthId());
        newProperties.setProperty("InfaAgent.orgId", agent.getOrgId());

        newProperties.setProperty("InfaAgent.MasterUrl", agentProperties.getMasterUrl());
        newProperties.setProperty("InfaAgent.PasswordDevice",
                DeviceEncryption.getInstance().encrypt(agent.getPassword()));

        newProperties.setProperty("InfaAgent.Platform", Platform.getPlatform().name());
        if(!StringUtil.isNullOrEmpty(agentProperties.getPodUrl())){
            newProperties.setProperty("InfaAgent.PodUrl", agentProperties.getPodUrl());
        }
        return newProperties;
    }

    public static String getMajorVersion(final String version) {
        // split takes a regex, so the dot is escaped; "10.2.3" gives "10", and a version with no
        // dot is returned whole.
        final String[] versions = version.split("\\.");
        return versions[0];
    }

    public static String getMajorVersion(final AppspecVersion appSpec){
        return getMajorVersion(appSpec.getVersion());
    }

}
