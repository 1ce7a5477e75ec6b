/*
 * Holds the shared references the lifecycle actors use: the manager, the actor refs for each
 * supervisor and helper, the merged configuration and the service objects. The constructor builds
 * the configuration in three layers, each overriding the one before: lcm-default.properties from
 * this class's loader, lcm.properties from the system loader, then the properties passed in by the
 * caller. Four directory settings are then turned into absolute, normalized paths. Actors receive
 * this object as a message and read their settings through getProperty. getServerlessProperties
 * extracts per-application settings from the same merged set.
 */
package com.valmeto.saas.lcm.lcmnative;

import akka.actor.ActorRef;

import com.valmeto.runtime.common.agent.AgentApplicationCertificateGenerator;
import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.security.FipsUtils;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.lcm.AppLifeCycleListener;
import com.valmeto.saas.lcm.AppShutdownModeProvider;
import com.valmeto.saas.lcm.LcmMsg;
import com.valmeto.saas.lcm.util.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LCMComponents {

    private static final Logger logger = LoggerFactory.getLogger(LCMComponents.class);

    final NativeLifecycleManager lcm;
    final ActorRef supervisor;
    final ActorRef appListManager;
    final ActorRef portAssignmentManager;
    final ActorRef stateManager;
    final ActorRef downloadSupervisor;
    final ActorRef manifestSupervisor;
    final ActorRef lifeCycleEventsDispatchActor;
    final ActorRef processSupervisor;
    final Properties properties;
    final PackageDownloadManager packageDownloadManager;
    final AgentApplicationCertificateGenerator agentApplicationCertificateGenerator;
    final AppLifeCycleListener appLifeCycleListener;
    final Map<String, String> appProperties;
    final AppShutdownModeProvider appShutdownManager;

    LCMComponents(NativeLifecycleManager lcm, ActorRef supervisor, ActorRef appListManager, ActorRef portAssignmentManager, ActorRef stateManager,
            ActorRef downloadSupervisor, ActorRef manifestSupervisor, ActorRef lifeCycleEventsDispatchActor,
            ActorRef processSupervisor, Properties properties, PackageDownloadManager pkgDownloadManager,
            AgentApplicationCertificateGenerator agentApplicationCertificateGenerator, AppLifeCycleListener appLifeCycleListener,
            Map<String, String> appProperties, AppShutdownModeProvider appShutdownManager) {
        this.lcm = lcm;
        this.supervisor = supervisor;
        this.appListManager = appListManager;
        this.portAssignmentManager = portAssignmentManager;
        this.stateManager = stateManager;
        this.downloadSupervisor = downloadSupervisor;
        this.manifestSupervisor = manifestSupervisor;
        this.processSupervisor = processSupervisor;
        // A fresh Properties object is filled, so the caller's Properties is only read here.
        this.properties = new Properties();
        this.appShutdownManager = appShutdownManager;

        URL defaultConfig = LCMComponents.class.getClassLoader().getResource("lcm-default.properties");
        if (defaultConfig == null) {
            // A missing default resource is logged, and construction continues with whatever the
            // later layers supply.
            LoggerUtil.errorLog(logger, LcmMsg.NO_DEFAULT_PROPERTIES);
        } else {
            try (InputStream is = defaultConfig.openStream()) {
                this.properties.load(is);
            } catch (IOException e) {
                LoggerUtil.errorLog(logger, e, LcmMsg.FAILED_TO_LOAD_DEFAULT_PROPERTIES);
            }
        }

        // try and read 'lcm.properties' from the resources, overriding values from the default
        URL configFile = ClassLoader.getSystemClassLoader().getResource("lcm.properties");
        if (configFile != null) {
            LoggerUtil.infoLog(logger, LcmMsg.ATTEMPTING_TO_LOAD_PROPERTIES, configFile.toString());
            try (InputStream is = configFile.openStream()) {
                this.properties.load(is);
            } catch (IOException e) {
                // A read failure is logged as a warning, and values from the earlier layer stay in
                // place.
                LoggerUtil.warnLog(logger, LcmMsg.FAILED_TO_LOAD_PROPERTIES);
            }
        }

        // push the given properties to have the highest priority
        if (properties != null) {
            // Here properties is the constructor parameter, which shadows the field. Its entries
            // overwrite any matching key loaded from the resource files.
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                this.properties.put(entry.getKey(), entry.getValue());
            }
        }

        // Each of these four keys must have a value after merging, because Paths.get needs a
        // non-null string. Relative values resolve against the working directory: run from
        // /opt/lcm, "apps" becomes /opt/lcm/apps and "a/../b" becomes /opt/lcm/b.
        for (String pName : Arrays.asList(new String[] { "lcm.app.path", "lcm.temp.dir", "lcm.download.path", "lcm.cache.path" })) {
            String pVal = Paths.get(this.properties.getProperty(pName)).toAbsolutePath().normalize().toString();
            this.properties.setProperty(pName, pVal);
        }

        // Every merged property is logged at info level, including the normalized paths.
        for (Map.Entry<Object, Object> entry : this.properties.entrySet()) {
            LoggerUtil.infoLog(logger, LcmMsg.PRINT_PROPERTY, entry.getKey(), entry.getValue());
        }

        // These fields are assigned after the configuration is built; none of them is used while
        // merging.
        this.packageDownloadManager = pkgDownloadManager;
        this.agentApplicationCertificateGenerator = agentApplicationCertificateGenerator;
        this.lifeCycleEventsDispatchActor = lifeCycleEventsDispatchActor;
        this.appLifeCycleListener = appLifeCycleListener;
        this.appProperties = appProperties;

    }

    public ActorRef getLifeCycleEventsDispatchActor() {
        return lifeCycleEventsDispatchActor;
    }

    public NativeLifecycleManager getLcm() {
        return lcm;
    }

    public ActorRef getSupervisor() {
        return supervisor;
    }

    public ActorRef getAppListManager() {
        return appListManager;
    }

    public ActorRef getPortAssignmentManager() {
        return portAssignmentManager;
    }

    public ActorRef getStateManager() {
        return stateManager;
    }

    public ActorRef getDownloadSupervisor() {
        return downloadSupervisor;
    }

    public ActorRef getManifestSupervisor() {
        return manifestSupervisor;
    }

    public PackageDownloadManager getPackageDownloadManager() {
        return packageDownloadManager;
    }

    public AgentApplicationCertificateGenerator getCertificateGenerator() {
        return agentApplicationCertificateGenerator;
    }

    public AppShutdownModeProvider getAppShutdownManager() {
        return appShutdownManager;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public AppLifeCycleListener getAppLifeCycleListener() {
        return appLifeCycleListener;
    }

    public ActorRef getProcessSupervisor() {
        return processSupervisor;
    }

    public Map<String, String> getAppProperties() {
        return appProperties;
    }

    /***
     * Builds the default properties (java homes, directories, version, FIPS mode) passed to an application
     * @param app
     * @return
     */
    public Map<String, String> generateDefaultAppProperties(Application app) {

        // Values come from JVM system properties and the merged configuration. java8.home feeds
        // both the JDK home and its jre subfolder. AGENT_CLASSPATH_EXT and AGENT_JVM_ARG_EXT are
        // null when the matching system property is unset.
        Map<String, String> properties = new HashMap<>();
        String java8Home = System.getProperty("java8.home");
        properties.put("AGENT_JAVA_HOME", java8Home + File.separator + "jre");
        properties.put("AGENT_JDK_HOME", java8Home);
        Path downloadDir = Paths.get(getProperty("lcm.download.path"));
        properties.put("AGENT_DOWNLOAD_DIR", downloadDir.toString());
        // The application directory is its name under lcm.app.path, so the path does not depend on
        // the version.
        Path appDir = Paths.get(getProperty("lcm.app.path"), app.getName());
        properties.put("APP_DIR", appDir.toString());
        properties.put("APP_CURRENT_VER", app.getVersion());
        // Encoded as "1" or "0" rather than as a boolean string.
        properties.put("FIPS_MODE", FipsUtils.isFips() ? "1" : "0");
        String javaHome = System.getProperty("java.home");
        properties.put("AGENT_JAVA17_HOME", javaHome);
        String agentClasspathExt = System.getProperty("agent.classpath.ext");
        properties.put("AGENT_CLASSPATH_EXT", agentClasspathExt);
        String agentJvmArgExt = System.getProperty("agent.jvm.arg.ext");
        properties.put("AGENT_JVM_ARG_EXT", agentJvmArgExt);

        return properties;

    }
    
    /**
     * Reads from the application properties map given to the constructor, not from the merged
     * configuration. Returns true only when INFA_KUBERNETES holds exactly "true"; "TRUE", an empty
     * value or a missing key all give false.
     */
    public boolean isK8UseCase() {
        final String useCaseStr = "INFA_KUBERNETES";
        LoggerUtil.debugLog(logger, useCaseStr + "()");
        boolean retVal = true;
        String attribute = appProperties.get(useCaseStr);
        LoggerUtil.debugLog(logger, useCaseStr + "(): attribute: " + attribute);
        do {
            if (StringUtil.isNullOrEmpty(attribute)) {
                retVal = false;
                break;
            }

            if (!"true".equals(attribute)) {
                retVal = false;
                break;
            }
        } while (false);
        LoggerUtil.debugLog(logger, useCaseStr + "(): return value" + retVal);
        return retVal;
    }

    /**
     * Same test as isK8UseCase, but on the merged configuration, so the flag can come from any of
     * the three property layers.
     */
    public boolean isServerlessUseCase() {
        final String useCaseStr = "INFA_SERVERLESS";
        LoggerUtil.debugLog(logger, useCaseStr + "()");
        boolean retVal = true;
        String attribute = (String) properties.get(useCaseStr);
        LoggerUtil.debugLog(logger, useCaseStr + "(): attribute: " + attribute);
        do {
            if (StringUtil.isNullOrEmpty(attribute)) {
                retVal = false;
                break;
            }

            if (!"true".equals(attribute)) {
                retVal = false;
                break;
            }
        } while (false);
        LoggerUtil.debugLog(logger, useCaseStr + "(): return value" + retVal);
        return retVal;
    }
    
    /**
     * Collects one application's settings from keys of the form
     * InfaAgent.Serverless.<name>.<setting>. Keys are trimmed and compared without regard to case,
     * and the remainder is returned lowercased. For application "MyApp", the key
     * "InfaAgent.Serverless.MyApp.Starting_To_Running_Check_Interval_Milli" yields
     * "starting_to_running_check_interval_milli". A key for "MyApp2" is skipped because the
     * character after the prefix must be a dot. A null or empty name gives an empty result, never
     * null.
     */
    Properties getServerlessProperties(String applicationName) {
        
        Properties retVal = new Properties();
        
        try {
            do {
                if (properties == null) {
                    break;
                }
                
                if (StringUtil.isNullOrEmpty(applicationName)) {
                    break;
                }
                
                final String prefixLower = ("InfaAgent.Serverless").toLowerCase() + "." + applicationName.toLowerCase();
                
                for (Map.Entry<Object, Object> x : properties.entrySet()) {
                    String trimKey = x.getKey().toString().trim().toLowerCase();
                    // The length test stops a key equal to the bare prefix from reaching charAt,
                    // where the index would be out of range.
                    if (trimKey.startsWith(prefixLower) && trimKey.length() > prefixLower.length()
                            && trimKey.charAt(prefixLower.length()) == '.') {
                        String newKey = trimKey.substring(prefixLower.length() + 1);
                        // Values keep their case and only keys are lowercased. Two keys that
                        // differ only in case therefore collapse into one, and whichever is
                        // visited last wins.
                        retVal.put(newKey, x.getValue());
                    }
                }
                
            } while (false);
        } catch (Throwable t) {
            // Any failure is printed, and the settings gathered so far are returned.
            t.printStackTrace();
        }
        
        return retVal;
    }

}
