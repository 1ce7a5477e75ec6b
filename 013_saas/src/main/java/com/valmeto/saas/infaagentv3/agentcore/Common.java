/*
 * Holds process-wide settings for the agent core client and the helpers built on them.
 * setAgentMainRoot must run first: it fixes the main directory, derives the agent root from it and
 * records whether an agentcore entry exists, and every path-building method here depends on that
 * state. getAgentCoreService reads the RMI port and bind name from agentcore.properties, retrying
 * on failure, then looks the service up in a registry on the loopback address. The other helpers
 * start the core through a platform script, test for its lock file, and load the ini, proxy and
 * serverless artifact property files.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import com.valmeto.saas.common.agent.AgentProxyProperties;
import com.valmeto.saas.common.exception.SaasException;
import com.valmeto.saas.common.os.Platform;
import com.valmeto.runtime.common.properties.PropertiesUtil;
import com.valmeto.saas.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Common {
    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    private static Logger _LOGGER = LoggerFactory.getLogger(Common.class);
    /**
     * Set only by setAgentMainRoot, so isAgentCorePresent reports false until the root is known.
     */
    private static boolean AGENTCORE_PRESENT = false;
    public static final int JOB_COUNT_UPDATE_INTERVAL = 10;
    public static final String WIN_AGENT_CORE_START_SCRIPT = "agent_start.bat";
    public static final String LINUX_AGENT_CORE_START_SCRIPT = "agent_start.sh";
    public static final String WIN_AGENT_CORE_UPGRADE_SCRIPT = "agent_upgrade.bat";
    public static final String LINUX_AGENT_CORE_UPGRADE_SCRIPT = "agent_upgrade.sh";

    /**
     * Loopback address, so the RMI registry is only ever looked up on this machine.
     */
    public static final String AGENTCORE_HOST = "127.0.0.1";
    public static final String AGENTCORE_WINDOWS_SERVICE_NAME = "Informatica Cloud Secure Agent";
    public static final String LOG_FILE = "infaagent.log";
    public static enum Status {INITIALIZING,NO_CONNECTIVITY,SERVER_NOT_AVAILABLE,NOT_CONFIGURED,CONFIGURATION_ERROR,
        CHANNEL_ERROR,MISC_ERROR,UPGRADING,WAIT_FOR_RESOURCE_RELEASE,
        READY,NOT_ALL_SERVICES_ARE_RUNNING_OR_STOPPED,DEINITIALIZING,AGENT_COUNT_LIMIT_REACHED,APP_FAILURE };
    public static final Platform CURRENT_PLATFORM = Platform.getPlatform();
    /**
     * Counts retries after the first failed read, so there are up to four reads in total.
     */
    private static final int MAX_AGENT_CORE_PROP_READ_RETRY = 3;
    private static String AGENT_MAIN_ROOT_DIR = null;
    private static String AGENT_ROOT = null;
    public static final String PROXY_INI_FILE = "proxy.ini";
    public static final String MA_STATIC_PAGE = "/ips.html";
    public static final String INI_FILE = "infaagent.ini";
    public static final String SERVERLESS_ARTIFACT_PROPERTIES = "serverless_artifact.properties";
    public static final String SERVERLESS_EXCLUDE_CONNECTOR_URL = "exconnurl";
    public static final String SERVERLESS_EXCLUDE_PACKAGE_URL = "expackurl";
    public static final String SERVERLESS_INCLUDE_CONNECTOR_URL = "inconnurl";
    public static final String SERVERLESS_INCLUDE_PACKAGE_URL = "inpackurl";
    public static final String INI_FILE_ICS_MIGRATION_BACKUP = "infaagent.ini.ics.mig.bkp";
    public static final String INI_FILE_IICS_MIGRATION_BACKUP = "infaagent.ini.iics.mig.bkp";
    public static final String ODBCINST_INI_FILE_ICS_MIGRATION_BACKUP = "odbcinst.ini.ics.mig.bkp";
    public static final String ODBCINST_INI_FILE = "odbcinst.ini";
    public static final String AGENTCORE_CFG_FILE = "agentcore.cfg";
    public static final String APP_LOCK_FILE = "agentcore.lock";
    public static final int SECONDS_TO_SHUT_DOWN = 2;

    /**
     * Must be called before any getter or path helper. Example: root /opt/agent/main gives
     * AGENT_ROOT /opt/agent/main/.., left unnormalized, and sets AGENTCORE_PRESENT when
     * /opt/agent/main/agentcore exists as either a file or a directory.
     */
    public static void setAgentMainRoot(String root_dir) {
        AGENT_MAIN_ROOT_DIR = root_dir;
        AGENTCORE_PRESENT = new File(getAgentMainRoot() + File.separator + "agentcore").exists();
        AGENT_ROOT = AGENT_MAIN_ROOT_DIR + File.separator + ".."; // Computing agent root from main dir.
    }

    public static String getAgentMainRoot() {
        if (AGENT_MAIN_ROOT_DIR == null) {
            // Fails fast rather than letting callers build paths from a null root.
            throw new AgentCoreRuntimeException("Need to set the Agent's main directory before getting the property.");
        }
        return AGENT_MAIN_ROOT_DIR;
    }

    public static String getAgentRoot() {
        if (AGENT_ROOT == null) {
            throw new AgentCoreRuntimeException("Need to set the Agent's main directory before getting the Agent's root.");
        }
        return AGENT_ROOT;
    }

    /**
     * Each call rereads agentcore.properties and performs a fresh registry lookup.
     */
    public static ExternalService getAgentCoreService(boolean useCache) throws RemoteException {
        ExternalService stub = null;
        try {
            Properties props = new Properties();
            File agentCorePropsFile = new File(getAgentMainRoot(), "agentcore.properties");
            // Falls back to conf/agentcore.properties when the file is not directly under the main
            // root; the fallback is used without checking that it exists.
            if (!agentCorePropsFile.exists()) {
                agentCorePropsFile = new File(getAgentMainRoot() + File.separator + "conf" + File.separator + "agentcore.properties");
            }

            String strPortNumber = null;
            String rmiBindName = null;

            int trialCount = 0;
            boolean isRetry = false;
            do {
                trialCount++;
                isRetry = false;
                // Reloaded on every attempt, so a retry sees any change made to the file during
                // the one-second wait.
                Utils.loadAgentCoreProperties(agentCorePropsFile, props);
                try {
                    strPortNumber = Utils.getAgentCoreProperty("rmi_port_number", props);
                    rmiBindName = Utils.getAgentCoreProperty("rmi_bind_name", props);

                } catch (AgentCoreException e) {
                    // Trace: failures on attempts 1, 2 and 3 give trialCount <= 3, so each one
                    // sleeps one second and loops; a fourth failure rethrows. An interrupt during
                    // the sleep is swallowed and the loop continues.
                    isRetry = trialCount <= MAX_AGENT_CORE_PROP_READ_RETRY;
                    if (isRetry) {
                        _LOGGER.warn("AgentCoreProperty not available. trialCount: " + trialCount + " of " + MAX_AGENT_CORE_PROP_READ_RETRY);
                        try {Thread.sleep(1000);}catch (InterruptedException e1) {}

                    } else {
                        _LOGGER.warn("AgentCoreProperty not available even after max retries. trialCount: " + trialCount + " of " + MAX_AGENT_CORE_PROP_READ_RETRY, e);
                        throw e;
                    }
                }
            }while (isRetry);

            if (_LOGGER.isDebugEnabled()) {
                _LOGGER.debug( "AgentCoreProperty read successfully. portNumber: " + strPortNumber + ", rmiBindName: " + rmiBindName);
            }

            // A non-numeric port throws NumberFormatException, which neither catch below wraps.
            int portNumber = Integer.parseInt(strPortNumber);
            Registry registry = LocateRegistry.getRegistry(AGENTCORE_HOST, portNumber);
            // The cast requires the object bound under rmiBindName to implement ExternalService;
            // an unreachable registry raises RemoteException directly.
            stub = (ExternalService) registry.lookup(rmiBindName);
        } catch (AgentV3Exception ex) {
            throw new RemoteException("Cannot fetch AgentCore's RMI info.", ex);
        } catch (NotBoundException ex) {
            throw new RemoteException("Cannot get RMI stub.", ex);
        }

        return stub;

    }

    public  static ExternalService getAgentCoreService() throws RemoteException{
        return getAgentCoreService(true);
    }

    /**
     * Absence of the lock file is taken as complete shutdown, so a leftover lock file makes this
     * return false. platformAgentCore selects data/agentcore.lock instead of agentcore.lock in the
     * main root.
     */
    public static boolean isAgentCoreCompletelyShutdown(boolean platformAgentCore) {
        File file = null;
        if (platformAgentCore) {
            file = new File(getAgentMainRoot() + File.separator + "data" + File.separator + APP_LOCK_FILE);
        } else   {
            file = new File(getAgentMainRoot() + File.separator  + APP_LOCK_FILE);
        }

        return !file.exists();
    }

    /**
     * Runs the platform start script from the agent root and copies its combined output into
     * infaagent.log in that directory. The log is truncated on each launch because
     * FileOutputStream is opened without append.
     */
    public static void launchAgentCore() throws IOException{
            String scriptFile = CURRENT_PLATFORM.isWindows() ? WIN_AGENT_CORE_START_SCRIPT : LINUX_AGENT_CORE_START_SCRIPT;
            String scriptPath =  getAgentRoot() + File.separator + scriptFile;
            OutputStream os = null;
            InputStream is = null;

            try{
                os = new FileOutputStream(getAgentRoot() + File.separator + LOG_FILE);
                ProcessBuilder processBuilder = new ProcessBuilder(scriptPath);
                processBuilder.redirectErrorStream(true);
                // A null directory makes the child inherit this JVM's working directory, not the
                // agent root.
                processBuilder.directory(null);

                Process process = processBuilder.start();
                is = process.getInputStream();
                // Stderr is merged above, so this single stream carries all of the script's
                // output.
                Utils.redirectStream(is, os);
            } finally{
                // Close errors are ignored separately, so a failure on the input stream does not
                // stop the log file from being closed.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {}

                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {}
            }
    }

    /**
     * Creates a new SimpleDateFormat on every call because that class is not thread-safe and this
     * static method can be called from any thread; the output uses the default time zone and a
     * 24-hour clock.
     */
    public static String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(cal.getTime());
    }

    public static boolean isAgentCorePresent() {
        return AGENTCORE_PRESENT;
    }
    /**
     * Reads proxy.ini from the main root, so setAgentMainRoot must have run first.
     */
    public static AgentProxyProperties getProxySettings() throws IOException, SaasException {
        AgentProxyProperties props = new AgentProxyProperties();
        props.load(new File(Common.getAgentMainRoot() + File.separator + PROXY_INI_FILE));
        return props;
    }
    /**
     * A read failure becomes an AgentCoreException carrying a message from Messages. The file is
     * rejected when InfaAgent.ServiceUrl and InfaAgent.MasterUrl are both missing or empty; one
     * non-empty URL is enough.
     */
    public static Properties loadProperties(String propertyFilePath) throws IOException, AgentCoreException
    {
        Properties agentIniProperties = new Properties();
        try (FileInputStream agentIniPropertyStream = new FileInputStream(propertyFilePath);){
            agentIniProperties.load(agentIniPropertyStream);
        } catch (IOException e) {
            throw new AgentCoreException(Messages.getErrorReadingPropertyFile(propertyFilePath), e);
        }
        // Throw exception if service url settings are not present.
        if (
            (agentIniProperties.getProperty("InfaAgent.ServiceUrl","").length() == 0 ) && (agentIniProperties.getProperty("InfaAgent.MasterUrl","").length() == 0)
        )
        {
            throw new AgentCoreException("agentcore.exception.service.url.not.found");
        }
        return agentIniProperties;
    }

    /**
     * Never throws: a missing file yields an empty Properties object, and any failure while
     * loading is only logged, returning the object as it stands.
     */
    public static Properties loadServerlessArtifactPropertiesFile(String propertyFilePath){
        Properties serverlessArtifactProperties = new Properties();
        File f = new File(propertyFilePath);
        if(f.exists()) {
            try {
                PropertiesUtil.loadPropertiesWithBackslash(propertyFilePath, serverlessArtifactProperties);
            } catch (Throwable th) {
                _LOGGER.warn("loadServerlessArtifactPropertiesFile failed.", th);
            }
        }
        return serverlessArtifactProperties;
    }

    /**
     * Returns empty when the property is absent or empty. Otherwise the value is split with
     * StringUtil.lines and collected into a Set, so duplicate entries collapse and their order is
     * lost.
     */
    public static Optional<Collection<String>> getArtifacts(Properties properties, String property){
        String url = properties.getProperty(property, "");
        if(!StringUtil.isNullOrEmpty(url)){
            return getArtifacts(url);
        }
        return Optional.empty();
    }

    /**
     * Any failure while splitting is logged and reported as empty rather than thrown.
     */
    private static Optional<Collection<String>> getArtifacts(String url){
        Optional<Collection<String>> ret = Optional.empty();
        try (Stream<String> s = StringUtil.lines(url)){
            Set<String> includeSet = s.collect(Collectors.toSet());
            return Optional.of(includeSet);
        }catch (Throwable th){
            _LOGGER.warn("getArtifacts error for url[" + url + "]", th);
        }
        return ret;
    }
}
