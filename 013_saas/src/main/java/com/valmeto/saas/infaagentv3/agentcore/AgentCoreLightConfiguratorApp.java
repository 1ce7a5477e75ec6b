/*
 * Provisions an agent runtime for a Kubernetes pod from the command line: it parses flags, loads
 * settings from agentcorelight.ini under the install's conf folder, and builds the REST client,
 * certificate generator and runtime-environment config helper once in the constructor. main then
 * runs five steps in fixed order through wrapper: register and authenticate with org credentials,
 * create a keystore and truststore with random passwords, write a global properties file, write
 * the appspec and runtime config YAML, and create per-pod folders on a persistent volume. All
 * steps share the instance's agentProperties, which is bound to the infaagent.ini path under
 * outputDir. A failing step rethrows, so later steps never run.
 */
package com.valmeto.saas.infaagentv3.agentcore;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.common.agent.AgentProxyProperties;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecification;
import com.valmeto.saas.common.applicationspecification.ApplicationSpecificationFactory;
import com.valmeto.saas.common.util.HttpUtil;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.agentcore.Authenticator;
import com.valmeto.saas.infaagent.agentcore.Configurator;
import com.valmeto.saas.infaagent.agentcore.RTEConfig;
import com.valmeto.saas.infaagent.agentcore.impls.AgentAuthenticatorImpl;
import com.valmeto.saas.infaagent.agentcore.impls.AgentIdentityServiceConfiguratorImpl;
import com.valmeto.saas.infaagent.agentcore.impls.AgentPropertiesImpl;
import com.valmeto.saas.infaagent.agentcore.impls.UserCredentials;
import com.valmeto.saas.infaagent.appscommon.HttpUtils;
import com.valmeto.saas.infaagent.appscommon.SessionManager;
import com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils.ICSAgentApplicationCertificateGenerator;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class AgentCoreLightConfiguratorApp {

    //hardcoding the port for the time being
    public static int AGENTCORE_LIGHT_START_PORT = 14530;

    /**
     * Name of an environment variable; the pod id this class actually uses comes from the
     * --k8PodId flag.
     */
    public static String POD_ID_ENV_VARIABLE = "METADATA_UID";

    /**
     * The 62 symbols randomAlphanumericString draws from; the SecureRandom below is shared by
     * every call.
     */
    private static final String ALPHANUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom rnd = new SecureRandom();

    /* config related files */
    String getGlobalPropertiesFile() {
        // Default location under the install conf folder; the overload taking a folder lets
        // generateGlobalProperties write the same file name into outputDir instead.
        return getGlobalPropertiesFile(getConfDir());
    }

    String getGlobalPropertiesFile(String folder) {
        return folder + File.separator + "globalProperties.ini";
    }

    String getAgentIniFile() {
        return getAgentIniFile(getConfDir());
    }

    String getAgentIniFile(String folder) {
        return folder + File.separator + "infaagent.ini";
    }

    String getConfDir() {
        // All conf paths derive from agentInstallDir, e.g. /opt/agent gives
        // /opt/agent/apps/agentcore/conf/infaagent.ini.
        return getAgentCoreInstallDir() + File.separator + "conf";
    }

    // Location to apps - second level of the directory.
    String getAppDir() {
        return getInstallDir() + File.separator + "apps";
    }

    String getAgentCoreInstallDir() {
        return getAppDir() + File.separator + "agentcore";
    }

    String getInstallDir() {
        return agentInstallDir;
    }


    String getProxyFile() {
        return getProxyFile(getConfDir());
    }

    String getProxyFile(String folder) {
        return folder + File.separator + "proxy.ini";
    }

    String getAgentcoreCfgFile() {
        return getConfDir() + File.separator + "agentcore.cfg";
    }


    String getAgentcoreLightIniFile() {
        return getConfDir() + File.separator + "agentcorelight.ini";
    }

    /**
     * Root of every config path; the constructor sets it before its first path lookup.
     */
    String agentInstallDir = null;


    /**
     * Built once in the constructor and shared by the provisioning steps.
     */
    AgentCoreCfg agentcoreCfg;
    AgentProxyProperties proxyProperties;
    MaService maService;
    ICSAgentApplicationCertificateGenerator agentApplicationCertificateGenerator;
    SessionManager sessionManager;
    Properties agentCoreLightProperties;
    AgentPropertiesImpl agentProperties;
    RTEConfig rteConfig;


    /**
     * Command-line values copied in by the constructor; any flag not given stays null.
     */
    String outputDir;
    String orgCredsFile;
    String baseAppspec;
    String appName;
    String appVersion;
    String persistentVolumeRootDirectory;
    private String k8PodId;

    static final Logger LOG = LoggerFactory.getLogger(AgentCoreLightConfiguratorApp.class);


    /**
     * Reads proxy.ini from the install conf folder; a missing file throws FileNotFoundException,
     * which the constructor propagates. The properties are returned even when host or port is
     * empty, in which case only a debug line is logged. When a user is set, the password is logged
     * as a mask, never as its value.
     */
    AgentProxyProperties setupProxyProperties() throws IOException {
        AgentProxyProperties proxyProperties = new AgentProxyProperties();
        try (Reader proxyFileReader = new FileReader(getProxyFile())) {
            proxyProperties.load(proxyFileReader);
        }

        String proxy_host = proxyProperties.getProperty("InfaAgent.ProxyHost");
        String proxy_port = proxyProperties.getProperty("InfaAgent.ProxyPort");

        if (StringUtil.isNullOrEmpty(proxy_host) || StringUtil.isNullOrEmpty(proxy_port)) {
            LOG.debug("Proxy setting file contains no host or port.");
        } else {
            String proxy_user = proxyProperties.getProperty("InfaAgent.ProxyUser", "");
            if (!StringUtil.isNullOrEmptyTrim(proxy_user)) {
                LOG.info(Messages.getUseProxyDetail(proxy_host, proxy_port, proxy_user, "*****"));
            } else {
                LOG.info(Messages.getUseProxy(proxy_host, proxy_port));
            }
        }
        return proxyProperties;
    }


    /**
     * Holds parsed flags so main can pass them to the constructor; each field is null unless its
     * flag appears.
     */
    public static class AgentCoreLightConfiguratorAppArguments {
        String agentInstallDir = null;
        String outputDir = null;
        String orgCredsFile = null;
        String appName = null;
        String appVersion = null;
        String baseApplicationSpecification = null;
        String k8PodId = null;

        String persistentVolumeRootDirectory = null;

        static final Logger LOG = LoggerFactory.getLogger(AgentCoreLightConfiguratorAppArguments.class);

        @Override
        public String toString() {
            return String.format("[ agentInstallDir = %s, \n outputDir = %s, \n orgCredsFile = %s,\n appName = %s, \n appVersion = %s, \n baseApplicationSpecification = %s" +
                            " ]"
                    , agentInstallDir, outputDir, orgCredsFile, appName, appVersion, baseApplicationSpecification);
        }



        /**
         * Walks args once; each value flag advances i past its value, so "--app-name app" sets
         * appName to "app". A flag given twice keeps its last value. "-h" prints usage and exits
         * with -1, as does any unrecognised token, including a stray value with no flag before it.
         * Empty args leave every field null.
         */
        public AgentCoreLightConfiguratorAppArguments(String args[]) {
            if ( args.length > 0 ) {
                //take care, we want an exception if the following goes beyond the end of args
                for (int i = 0; i < args.length; i++) {
                    switch (args[i]) {
                        case "--agent-install-dir":
                        i++;
                        agentInstallDir = args[i];
                        LOG.info("AgentInstallDir is: " + agentInstallDir);
                        break;
                        case "--output-dir":
                        i++;
                        outputDir = args[i];
                        LOG.info("--output-dir=" + outputDir);
                        break;
                        case "--org-creds-file":
                        i++;
                        orgCredsFile = args[i];
                        LOG.info("--org-creds-file = " + orgCredsFile);
                        break;
                        case "--app-name":
                        i++;
                        appName = args[i];
                        LOG.info("--app-name = " + appName);
                        break;
                        case "--app-version" :
                        i++;
                        appVersion = args[i];
                        LOG.info("--app-version = " + appVersion);
                        break;
                        case "--base-application-specification" :
                        i++;
                        baseApplicationSpecification = args[i];
                        LOG.info("--base-application-specification=" + baseApplicationSpecification);
                        break;
                        case "--k8PodId":
                        i++;
                        k8PodId = args[i];
                        LOG.info("--k8PodId=" + k8PodId);
                        break;
                        case "--persistent-volume-root-directory":
                        i++;
                        persistentVolumeRootDirectory = args[i];
                        LOG.info("--persistent-volume-root-directory=" + persistentVolumeRootDirectory);
                        break;
                        case "-h" :
                        LOG.info("options:");
                        LOG.info("--k8PodId pod's uuid assigned by k8");
                        LOG.info("--agent-install-dir  agent's install dir ( folder that contains apps folder) ");
                        LOG.info("--output-dir         output directory for certificates and InfaAgent.ini file( folder that contains apps folder) ");
                        LOG.info("--org-creds-file     full path of file containing org admin credentials ");
                        LOG.info("--app-name           Application Name e.g. process-engine ");
                        LOG.info("--app-version        Application Version e.g. 13311405.1.1 ");
                        LOG.info("--base-application-specification         Base / Template application specification for agentcore ");
                        LOG.info("--persistent-volume-root-directory      Root directory for the shared persistent volume (  //$ROOT/<runtime_env_id>/<app_name>/[<pod_id>/] ) ");


                        System.exit(-1);
                        break;
                        default:
                        LOG.error("unknown command line argument: " + args[i]);
                        System.exit(-1);
                        break;
                    }
                }
            }
            LOG.info(toString());
        }
    }

    /**
     * A no-result action that may throw any Exception, so each step method can be passed to
     * wrapper as a lambda.
     */
    @FunctionalInterface
    public interface ThrowingSupplier {
        void call() throws Exception;
    }


    /**
     * Steps must run in this order: configure sets the group name and registers the agent before
     * the certificate and config files are made, and the later steps read the RTE id from the same
     * agentProperties.
     */
    public static void main(String[] args) throws Exception{
        AgentCoreLightConfiguratorAppArguments arguments = new AgentCoreLightConfiguratorAppArguments(args);

        LOG.info("Creating AgentCoreLightConfiguratorApp instance");

        AgentCoreLightConfiguratorApp app = new AgentCoreLightConfiguratorApp(
                arguments.agentInstallDir, arguments.outputDir, arguments.orgCredsFile, arguments.baseApplicationSpecification,
                arguments.appName, arguments.appVersion, arguments.persistentVolumeRootDirectory, arguments.k8PodId);

        LOG.info("--Started Provisioning--");

        app.wrapper("Step-1: Calling Configure ( step where we register with saas and create InfaAgent.ini file", () -> app.configure());
        app.wrapper("Step-2: Generating Certificate", () -> app.generateCertificate());
        app.wrapper("Step-3: Generating Global Application Properties File", () -> app.generateGlobalProperties());
        app.wrapper("Step-4: Generating AgentCore's appspec File", () -> app.generateApplicationSpecificationForAgentCore());
        app.wrapper("Step-5: Generating Pod's Data and Log Folders in Persistent Volume", () -> app.createPodFolders());


        LOG.info("All done - ");
    }

    /**
     * Field assignments come first because every path getter reads agentInstallDir; the
     * agentcorelight.ini file must exist or FileNotFoundException ends construction.
     */
    public AgentCoreLightConfiguratorApp (String agentInstallDir, String outputDir, String orgCredsFile, String baseAppspec,
                                          String appName, String appVersion, String persistentVolumeRootDirectory, String k8PodId) throws Exception {
        this.agentInstallDir = agentInstallDir;
        this.outputDir = outputDir;
        this.orgCredsFile = orgCredsFile;
        this.baseAppspec = baseAppspec;
        this.appName = appName;
        this.appVersion = appVersion;
        this.persistentVolumeRootDirectory = persistentVolumeRootDirectory;
        this.k8PodId = k8PodId;

        String agentCoreLightFile = getAgentcoreLightIniFile();
        agentCoreLightProperties = new Properties();

        try (InputStream inStream = new FileInputStream(agentCoreLightFile)) {
            agentCoreLightProperties.load(inStream);
        }

        //we will use it to create agentproperties which stores InfaAgent.xyz keys from agentCoreLightProperties just to keep things in one place.

        Properties prop = new Properties();

        // Properties.load only yields String keys and values, so these casts hold for the loaded
        // file.
        for ( Map.Entry<Object,Object> x : agentCoreLightProperties.entrySet()) {
            String key = (String) x.getKey();
            String val = (String) x.getValue();

            // Case-sensitive prefix test with no dot, so "InfaAgent.MasterUrl" and even
            // "InfaAgentX" are copied while "AgentCoreLight.cert.basename" is not.
            if ( key != null && key.startsWith("InfaAgent") ) {
                prop.put(key, val);
            }
        }
        // read agntCoreLightProperties and take those that have prefix InfaAgent only.
        agentProperties = new AgentPropertiesImpl(prop, getAgentIniFile(outputDir), "");

        try {
            // A bad agentcore.cfg ends the process with status 1 instead of throwing to main.
            agentcoreCfg = new AgentCoreCfg(getAgentcoreCfgFile());
        } catch (AgentCoreException e) {
            LOG.error("Error initializing Agent Core.", e);
            System.exit(1);
        }

        // The proxy is installed before the REST client is built, so the client is created after
        // proxy settings are in place.
        proxyProperties = setupProxyProperties();
        HttpUtils.setProxy(proxyProperties);

        // The master URL from agentcorelight.ini is reduced to its base URL for the REST client
        // used by registration and config calls.
        maService = RestTemplateBuilder.builder().buildFromSpringMVC(MaService.class,
                HttpUtil.getBaseURL(agentProperties.getMasterUrl()));

        agentApplicationCertificateGenerator = null;

        // The generator stays null when generation is off; generateCertificate checks the same
        // flag before using it.
        if ( agentcoreCfg.isApplicationCertificateGenerationEnabled()) {
            agentApplicationCertificateGenerator =
                    new ICSAgentApplicationCertificateGenerator(agentProperties, agentcoreCfg);
        }

        // The RTE helper reuses the client, properties and timeouts from agentcore.cfg for all
        // later config fetches and hash reporting.
        rteConfig = RTEConfig.getInstance(maService, agentProperties, agentcoreCfg, sessionManager,
                agentcoreCfg.getHttpConnectionTimeout(), agentcoreCfg.getHttpSocketTimeout(),
                agentcoreCfg.getAppspecRetryTimeout(), agentcoreCfg.getAppspecRetryInterval());
    }

    //Wrapper to log all steps and rethrow if any step fails
    void wrapper(String step, ThrowingSupplier x) throws Exception {
        // Each step is logged before and after; on failure the exception is logged with its step
        // name and rethrown unchanged, so main stops at the first failing step.
        try {
            LOG.info("Calling:" + step);
            x.call();
            LOG.info("Called:" + step);
        } catch(Exception ex) {
            LOG.error("Step:" + step, ex);
            throw ex;
        }
    }


    //Generate global properties used by app (ICS) for mainly storing/managing
    //some information pertaining to InfaAgent - like the property file for the Agent itself.
    public void generateGlobalProperties() throws IOException {
        Properties prop = new Properties();
        prop.put("MASTER_URL", agentProperties.getMasterUrl().replaceAll("/$", ""));
        prop.put("POD_URL", agentProperties.getPodUrl().replaceAll("/$", ""));
        // Paths are normalised and made absolute, so a relative outputDir resolves against the
        // working directory; the proxy path points at the install conf folder, not outputDir.
        Path p = new File (getAgentIniFile(outputDir)).toPath().normalize();
        prop.put ("AGENT_CREDENTIAL_STORE" , p.toAbsolutePath().toString());
        p = new File (getProxyFile()).toPath().normalize();
        prop.put ("PROXY_CONFIGURATION_STORE" , p.toAbsolutePath().toString());

        // Written as outputDir/globalProperties.ini with an empty comment header, replacing any
        // existing file.
        File out = new File(getGlobalPropertiesFile(outputDir));

        try (FileOutputStream fos = new FileOutputStream(out)) {
            prop.store(fos, "");
        }
    }

    // first line of the creds file holds "user:password"; the password may itself contain ':'
    private UserCredentials constructUserCredentials() throws IOException {
        LOG.info("Reading file {}", orgCredsFile);
        // Only the first line is used. An empty file throws IndexOutOfBoundsException. A line with
        // no colon leaves a single token, so credTokens[1] throws ArrayIndexOutOfBoundsException.
        Path path = Paths.get(orgCredsFile);
        List<String> lines = Files.readAllLines(path);
        String credsStr = lines.get(0);
        // Limit 2 splits at the first colon only: "admin:p:w" gives user "admin" and password
        // "p:w". The file is re-read on every call, once in configure and three times in
        // generateApplicationSpecificationForAgentCore.
        String[] credTokens = credsStr.split(":", 2);
        UserCredentials uc = new UserCredentials(credTokens[0], credTokens[1]);
        return uc;
    }

    public void configure() throws Exception {
        String masterUrl = agentProperties.getMasterUrl();
        LOG.info(String.format("Configuring with MasterUrl: '%s'", masterUrl));
        // Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for
        // an empty string.
        Validate.notEmpty(masterUrl, "InfaAgent.MasterUrl is not set in agent properties");

        // Defaults to "" so a missing RTE id fails the check below with IllegalArgumentException
        // rather than passing null on.
        String rteId = agentProperties.getProperty("InfaAgent.RTEId", "");
        LOG.info("RTE Id: '{}'", rteId);
        Validate.notEmpty(rteId, "InfaAgent.RTEId is not set in agent properties");

        Authenticator authenticator = new AgentAuthenticatorImpl(maService, agentProperties, false);
        // Init agent ID service
        Configurator configurator = new AgentIdentityServiceConfiguratorImpl(maService, agentProperties);

        ((AgentIdentityServiceConfiguratorImpl)configurator).setPlatform("kubernetes");

        UserCredentials uc = constructUserCredentials();

        try {
            // TODO: check register logic here as this can be called multiple times
            agentProperties.setProperty("InfaAgent.GroupName", rteConfig.getRTEName(uc, rteId));
            configurator.configure(uc);
        } catch (AuthenticationException aex) {
            LOG.error("Error at Configure Step - AuthenticationException ", aex);
            throw aex;
        } catch(IOException ioex) {
            LOG.error("Error at Configure Step - IOException ", ioex);
            throw ioex;
        }
        LOG.info(String.format("Configuration Configure Step completed, will authenticate next"));

        try {
            // Authentication runs only after configuration succeeded; both phases log their
            // failure and rethrow the same exception to wrapper.
            authenticator.authenticate();
        } catch (AuthenticationException aex) {
            LOG.error("Error at authenticate Step - AuthenticationException ", aex);
            throw aex;
        } catch(IOException ioex) {
            LOG.error("Error at authenticate Step - IOException ", ioex);
            throw ioex;
        }

        // mark the RTE as kubernetes in the stored agent properties
        // TODO: move this logic to configurator
        Properties additionalProps = new Properties();
        additionalProps.setProperty("InfaAgent.IsKubernetesRTE", "true");
        // Merges the flag into agentProperties and persists it via the properties object, after
        // authentication succeeded.
        agentProperties.updateAndStore(additionalProps);
    }


    /**
     * Each character is drawn uniformly from 62 symbols, so 20 characters give about 119 bits of
     * randomness; len 0 returns an empty string.
     */
    private static String randomAlphanumericString( int len ) {
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( ALPHANUM.charAt( rnd.nextInt(ALPHANUM.length()) ) );
        return sb.toString();
    }

    public void generateCertificate() throws Exception {
        // When generation is off the method only logs and returns normally, so main goes on to
        // step 3.
        if ( agentcoreCfg.isApplicationCertificateGenerationEnabled() ) {
            //where cert basename property is InfaAgent.AgentCoreLight.cert.basename=app
            String basename = agentCoreLightProperties.getProperty("InfaAgent.AgentCoreLight.cert.basename", "app");
            // New passwords are made on every run; they are put into agentCoreLightProperties in
            // memory, and only certificateConfig.ini below records them on disk.
            String keystorePassword = randomAlphanumericString(20);
            String truststorePassword = randomAlphanumericString(20);

            agentCoreLightProperties.setProperty("AgentCoreLight.cert.keystorePassword", keystorePassword);
            agentCoreLightProperties.setProperty("AgentCoreLight.cert.truststorePassword", truststorePassword);

            LOG.info(String.format("Creating certificate, basename: %s, destDirPath: %s", basename, outputDir));

            Path path = new File(outputDir).toPath();

            try {
                agentApplicationCertificateGenerator.generateKeyAndCertificate(basename, path, keystorePassword, truststorePassword);
            }
            catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            // Records what the keystore and truststore were generated with, so they can be opened
            // later.
            Properties certOut = new Properties();
            //basename is the one the certificate was generated with
            certOut.put("InfaAgent.AgentCoreLight.cert.basename", basename);
            certOut.put("AgentCoreLight.cert.keystorePassword", keystorePassword);
            certOut.put("AgentCoreLight.cert.truststorePassword", truststorePassword);
            certOut.put("AgentCoreLight.cert.destDirPath", path.toString());

            // Overwrites outputDir/certificateConfig.ini; the log shows whether a previous file
            // existed.
            File f = new File(outputDir, "certificateConfig.ini");
            LOG.info("Going to Write:" + f.toString() + " exists?" + f.exists());

            try (FileOutputStream fos = new FileOutputStream(f)) {
                certOut.store(fos, "");
            } catch (Exception e) {
                LOG.info("Error while writing to:" + (f != null ? f.toString() : "null"), e);
                e.printStackTrace();
                throw e;
            }


        } else {
            LOG.error("generateCertificate()= not generating it is turned off, agentcoreCfg.isApplicationCertificateGenerationEnabled()=false");
        }
    }

    /**
     * Expects an array of objects, each mapping a category to an array of {name, value} entries.
     * For [{"db":[{"name":"port","value":"'5432'"}]}] the result is {db={port=5432}}, with 5432 a
     * Long. A category seen again in a later element gets a fresh map that replaces the earlier
     * one.
     */
    private Map<String, Object> convertJsonToPropMap(JsonNode appPropsJson) {
        Map<String, Object> configValueMap = new HashMap<>();
        for (JsonNode j: appPropsJson) {
            Iterator<String> it = j.fieldNames();
            while( it.hasNext() ) {
                String category = it.next();
                Map<String, Object> catMap = new HashMap<>();
                configValueMap.put(category, catMap);
                for (JsonNode catValue: j.get(category)) {
                    LOG.debug("Setting {} = {}", catValue.get("name").asText(), catValue.get("value").asText());
                    String name = catValue.get("name").asText();
                    // Single quotes are removed before typing: "TRUE" becomes Boolean true, "12" a
                    // Long, and "1.5" or "abc" stay Strings.
                    String val = catValue.get("value").asText().replaceAll("'", "");
                    if ("true".equalsIgnoreCase(val) || "false".equalsIgnoreCase(val)) {
                        catMap.put(name, Boolean.valueOf(val));
                    } else {
                        try {
                            Long num = Long.parseLong(val);
                            catMap.put(name, num);
                        } catch (NumberFormatException ne) {
                            catMap.put(name, val);
                        }
                    }
                }

            }

        }
        return configValueMap;
    }

    /**
     * Override entries replace or add keys inside categories already in appProps; a category found
     * only in the overrides is dropped. With base {db={port=1}} and overrides {db={port=2,
     * host=h}}, db becomes {port=2, host=h}. The HashMap casts hold because convertJsonToPropMap
     * builds only HashMaps.
     */
    private void mergeRTEProperties(Map<String, Object> appProps, Map<String, Object> appOverrideProps) {
        for (String cat: appProps.keySet()) {
            if (appOverrideProps.containsKey(cat)) {
                HashMap<String, Object> srcPropsMap = (HashMap<String, Object>)appOverrideProps.get(cat);
                HashMap<String, Object> destPropsMap = (HashMap<String, Object>)appProps.get(cat);
                for (Map.Entry<String, Object> entry : srcPropsMap.entrySet()) {
                    LOG.debug("MergeProps {} = {}", entry.getKey(), entry.getValue());
                    destPropsMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    //Generate Application Specification for agent core with Ports to use for any incoming Initiator connections
    //that the RTE Web Server (not agentcore.) will listen on.
    public void generateApplicationSpecificationForAgentCore() throws Exception {
        File base;

        // The base appspec must exist; the loop over a one-element array throws with the file name
        // when it does not.
        base = new File(baseAppspec);
        File files[] = {base};

        for ( File f: files) {
            if ( f.exists() ) {
                //do nothing
            } else {
                String errorMsg = String.format("Error: File: %s does not exists", f.getName());
                LOG.error(errorMsg);
                throw new Exception (errorMsg);
            }
        }

        LOG.info("generateApplicationSpecificationForAgentCore(): baseAppSpec:" + base);

        // Parsing as an Application first checks that the base appspec is readable before it is
        // loaded again as an ApplicationSpecification.
        Application baseApp = ApplicationFactory.readFrom(base.toPath());
        LOG.info(String.format("base appspec: %s is valid", baseApp.getName()));

        ApplicationSpecification as = ApplicationSpecificationFactory.createAppSpecFromYaml(base.toPath());

        //add 1 port to it.
        ApplicationSpecification.Port p;

        p = new ApplicationSpecification.Port();
        p.setAssignedPort(AGENTCORE_LIGHT_START_PORT);
        p.setName("secure_channel_port");

        //set the modified ports back.
        as.setPorts(Arrays.asList(new ApplicationSpecification.Port[]{p}));
        //set the app Name
        as.setName(appName);
        as.setDisplayName(appName);
        //set the app Version
        as.setVersion(appVersion);

        //create the AgentCore's AppSpec
        String appspecForAgentCore = ApplicationSpecificationFactory.dumpAppSpecYaml(as);

        // create appspec file as AppSpecForAgentCore.yaml within outputDir/agentcore

        File rteCorePath = new File(outputDir + "/agentcore" );
        rteCorePath.mkdirs();

        File rteCoreAppSpecFile = new File( rteCorePath, "AppSpecForAgentCore.yaml");
        LOG.info("Creating AppSpec for RTECore at {}", rteCoreAppSpecFile);
        com.google.common.io.Files.write(appspecForAgentCore.getBytes(), rteCoreAppSpecFile);

        //generate the app config for the end application, e.g. process-engine
        String rteId = agentProperties.getProperty("InfaAgent.RTEId", "");
        JsonNode rteConfigJson = rteConfig.getRTEConfig(constructUserCredentials(), rteId);
        // Selects the config entry keyed by the application name from the RTE config returned by
        // the service.
        JsonNode appPropsJson = rteConfigJson.get(appName);
        Map<String, Object> rteProps = convertJsonToPropMap(appPropsJson);

        JsonNode rteOverrideConfigJson = rteConfig.getRTEOverriddenConfig(constructUserCredentials(), rteId);
        JsonNode appOverridePropsJson = rteOverrideConfigJson.get(appName);

        // Overrides are optional; without them the base properties are written as fetched.
        if (appOverridePropsJson != null) {
            Map<String, Object> rteOverrideProps = convertJsonToPropMap(appOverridePropsJson);
            mergeRTEProperties(rteProps, rteOverrideProps);
        } else {
            LOG.warn("No overridden config found for RTE ID {}", rteId);
        }
        ObjectMapper mapper = new ObjectMapper();
        // The hash covers the raw JSON text of base then overrides, before quote stripping and
        // merging. With no overrides Jackson writes the text "null", so a hash is still reported.
        String appPropsJsonText = mapper.writeValueAsString(appPropsJson);
        String appOverridePropsJsonText = mapper.writeValueAsString(appOverridePropsJson);
        appPropsJsonText = appPropsJsonText.concat(appOverridePropsJsonText);
        String sha256hex = DigestUtils.sha256Hex(appPropsJsonText);
        // Reports the hash with the K8S_IMAGE_VERSION environment value, which is null when the
        // variable is unset.
        rteConfig.reportConfigHashToRT(constructUserCredentials(), agentProperties.getId(), sha256hex,
                System.getenv("K8S_IMAGE_VERSION"));
        LOG.debug("App props: {}", appPropsJson);

        File rteConfigPath = new File(outputDir + "/runtime" );
        rteConfigPath.mkdirs();

        File rteConfigFile = new File( rteConfigPath, "rte_config.yaml");
        LOG.info("Writing RTE config to " + rteConfigFile);
        // The YAML nests all categories under a top-level "properties" key, and block style puts
        // one key per line, e.g. properties: then db: then port: 5432 indented beneath.
        Map<String, Object> propMap = new HashMap<>();
        propMap.put("properties", rteProps);
        PrintWriter writer = new PrintWriter(rteConfigFile);
        DumperOptions dumpOpts = new DumperOptions();
        dumpOpts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Yaml yaml = new Yaml(dumpOpts);
        yaml.dump(propMap, writer);
        writer.close();
        LOG.info("Wrote RTE config to " + rteConfigFile);

        LOG.info("generateApplicationSpecificationForAgentCore(): Done creating AgentCore - Appspec file");
    }

    /**
     * Does nothing without a persistent volume root; once one is set, a pod id and an existing
     * root are required or an Exception is thrown.
     */
    void createPodFolders() throws Exception {
        if ( persistentVolumeRootDirectory == null ) {
            LOG.warn ("createPodFolders(): PersistentVolumeRootDirectory is not set; skipping folder creation");
            return;
        }
        //TODO check validity.
        String podId = k8PodId;

        if (!(podId != null && !podId.isEmpty())) {
            String errorCode = "createPodFolders() persistentVolumeRootDirectory is set, however, k8 pod id missing";
            LOG.error(errorCode);
            throw new Exception(errorCode);
        }

        File root = new File(persistentVolumeRootDirectory);

        if (!root.exists()) {
            String errorCode = String.format("createPodFolders(): persistentVolumeRootDirectory: %s does not exists",
                    persistentVolumeRootDirectory);
            LOG.error(errorCode);
            throw new Exception(errorCode);
        }

        String rteId = agentProperties.getProperty("InfaAgent.RTEId", "");

        LOG.info(String.format("createPodFolders(): [Persistent Volume Root Directory: %s, AgentGroupName: %s, App Name: %s Pod Id: %s ] ",
                persistentVolumeRootDirectory, rteId, appName, podId)
        );

        // Layout is root/<rteId>/<appName>/<podId> for the app and root/<rteId>/agentcore/<podId>
        // for the agent, e.g. /pv/r1/app/p9 and /pv/r1/agentcore/p9.
        File podFolder = new File(root, rteId + File.separator + appName + File.separator + podId);
        File agentCoreFolder = new File(root,  rteId + File.separator +
                "agentcore" + File.separator + podId);

        //create podFolder if it is missing
        LOG.info("createPodFolders(): Creating folder:" + podFolder.getAbsolutePath());

        // Existing folders are kept, so rerunning the step for the same pod succeeds; only a
        // failed mkdirs on a missing folder throws.
        if ( ! podFolder.exists() ) {
            if (!podFolder.mkdirs()) {
                String errorCode = String.format("createPodFolders(): Can not create folder:%s", podFolder.getAbsolutePath());
                LOG.error(errorCode);
                throw new Exception(errorCode);
            }
        }
        //create agentCoreFolder if it is missing
        LOG.info("createPodFolders(): Creating folder:" + agentCoreFolder.getAbsolutePath());

        if ( ! agentCoreFolder.exists() ) {
            if (!agentCoreFolder.mkdirs()) {
                String errorCode = String.format("createPodFolders(): Can not create folder:%s", agentCoreFolder.getAbsolutePath());
                LOG.error(errorCode);
                throw new Exception(errorCode);
            }
        }


        LOG.info("createPodFolders(): Created folder: " + podFolder.getAbsolutePath() + ": " + podFolder.exists());
        LOG.info("createPodFolders(): Created folder: " + agentCoreFolder.getAbsolutePath() + ": " + agentCoreFolder.exists());
        File log = new File(podFolder, "logs");
        File data = new File(podFolder, "data");
        File agentcore_log = new File(agentCoreFolder, "logs");

        // Subfolders are logs and data for the app and logs for the agent; the mkdirs results are
        // not checked.
        log.mkdirs();
        data.mkdirs();
        agentcore_log.mkdirs();

        LOG.info("createPodFolders(): Created Folder:" + podFolder.getAbsolutePath() + " ( and its subfolders data and log ) - done with this step");
        LOG.info("createPodFolders(): Created Folder:" + agentCoreFolder.getAbsolutePath() + " ( and its subfolders log ) - done with this step");
    }
}
