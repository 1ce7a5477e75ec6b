/*
 * Boots the agent core process and serves its remote API. main() derives the install directory,
 * and the constructor builds the whole runtime in a fixed order: the process lock, configuration,
 * proxy, REST clients, audit logging, download manager, configurator, polling client, lifecycle
 * manager and state machine. Only after that does it publish this object and a KMS decrypt service
 * through AgentCorePublisher. run() drives the state machine on a dedicated thread until it
 * reaches STOP, then unregisters and exits. The remote calls (configure, status, proxy, shutdown
 * and restart) read or steer that same state machine from other threads, and shutdown coordinates
 * with run() through the mainThread handle and two stop flags.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.google.common.util.concurrent.SettableFuture;
import com.valmeto.cloud.services.kms.agent.api.AgentKmsDecryptService;
import com.valmeto.cloud.services.kms.agent.api.AgentKmsDecryptionException;
import com.valmeto.messages.InfaMessage;
import com.valmeto.saas.common.agent.AgentProxyProperties;
import com.valmeto.saas.common.agent.PackageDownloadManager;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.f.FunctionWithException;
import com.valmeto.saas.common.file.FileUtil;
import com.valmeto.saas.common.os.Platform;
import com.valmeto.saas.common.properties.AgentPropertiesConstants;
import com.valmeto.runtime.common.security.FipsUtils;
import com.valmeto.runtime.common.util.AgentIdUtil;
import com.valmeto.saas.common.util.HttpUtil;
import com.valmeto.saas.common.util.OsUtil;
import com.valmeto.saas.common.util.StringUtil;
import com.valmeto.saas.agentcore.AgentMsg;
import com.valmeto.saas.app.api.agent.v1.AgentService;
import com.valmeto.saas.app.api.agent.v1.AppSpecService;
import com.valmeto.saas.app.api.agent.v1.AuditService;
import com.valmeto.saas.app.api.agent.v1.ServiceDiscovery;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.discovery.ApplicationStatusObserver;
import com.valmeto.saas.discovery.client.ServiceDiscoveryLifeCycleListener;
import com.valmeto.saas.infaagent.agentcore.AgentCore;
import com.valmeto.saas.infaagent.agentcore.AgentCoreCfg;
import com.valmeto.saas.infaagent.agentcore.AgentCoreState;
import com.valmeto.saas.infaagent.agentcore.AgentCoreStateMachine;
import com.valmeto.saas.infaagent.agentcore.AppSpecStorage;
import com.valmeto.saas.infaagent.agentcore.ApplicationWatchService;
import com.valmeto.saas.infaagent.agentcore.AuthenticationException;
import com.valmeto.saas.infaagent.agentcore.Authenticator;
import com.valmeto.saas.infaagent.agentcore.Configurator;
import com.valmeto.saas.infaagent.agentcore.ImageProperties;
import com.valmeto.saas.infaagent.agentcore.StopMode;
import com.valmeto.saas.infaagent.agentcore.admin.Administrator;
import com.valmeto.saas.infaagent.agentcore.utilities.RestTemplateUtil;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;
import com.valmeto.saas.infaagent.appscommon.AgentServiceUtils;
import com.valmeto.saas.infaagent.appscommon.AuditLog2Appender;
import com.valmeto.saas.infaagent.appscommon.CompatibleReleaseLabelInterceptor;
import com.valmeto.saas.infaagent.appscommon.Credentials;
import com.valmeto.saas.infaagent.appscommon.HttpUtils;
import com.valmeto.saas.infaagent.appscommon.IdentityJwtAuthenticationInterceptor;
import com.valmeto.saas.infaagent.appscommon.IdentityJwtTokenManagerRetryPolicy;
import com.valmeto.saas.infaagent.appscommon.JwtTokenManager;
import com.valmeto.saas.infaagent.appscommon.SessionManager;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;
import com.valmeto.saas.infaagent.commons.impls.IdentitySessionManagerImpl;
import com.valmeto.saas.infaagent.commons.impls.JWTTokenManagerImpl;
import com.valmeto.saas.infaagentv3.agentcore.AgentCoreException;
import com.valmeto.saas.infaagentv3.agentcore.AgentCorePublisher;
import com.valmeto.saas.infaagentv3.agentcore.Common;
import com.valmeto.saas.infaagentv3.agentcore.GetStatusResponse;
import com.valmeto.saas.infaagentv3.agentcore.Messages;
import com.valmeto.saas.infaagentv3.agentcore.ShutdownJob;
import com.valmeto.saas.infaagentv3.agentcore.SingularApplicationLock;
import com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils.ICSAgentApplicationCertificateGenerator;
import com.valmeto.saas.infaagentv3.agentcore.appspec.client.utils.ICSPackageDownloadManager;
import com.valmeto.saas.lcm.AppLifeCycleListener;
import com.valmeto.saas.lcm.LifecycleManagerFactory;
import com.valmeto.saas.rest.client.HttpConnectionConfiguration;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AsyncAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Agent Core entry point: runs the agent core state machine and publishes the Agent Core RMI API.
 */

public final class MainApp extends AgentCore implements Runnable {
    /**
     * Environment variable names read by configureWithEnvVariables() to register the agent without
     * an interactive configure call.
     */
    private static String REGISTER_WITH_ENV_VARS = "INFA_AGENT_REGISTER_WITH_ENV_VARS";
    private static String REGISTER_USER_ENV = "INFA_AGENT_REGISTER_USER";
    private static String REGISTER_PASSWORD_ENV = "INFA_AGENT_REGISTER_PASSWORD";
    private static String REGISTER_TOKEN_ENV = "INFA_AGENT_REGISTER_TOKEN";
    private static String REGISTER_EXIT_ON_FAIL_ENV = "INFA_AGENT_REGISTER_EXIT_ON_FAIL";

    
    /**
     * Path appended to the master base URL to form the address that IcsNetworkTester probes.
     */
    private static final String MA_SERVICE_HOME = "/ma/home";
	/**
	 * Value handed to each ShutdownJob created by doShutdown().
	 */
	private static final int SHUTDOWN_WAIT_PERIOD = 600;

    private static final Logger LOG = LoggerFactory.getLogger(MainApp.class);

    /**
     * Translates internal state machine states into the status values reported by getStatus(). A
     * state with no entry here maps to null.
     */
    private static final EnumMap<AgentCoreState, Common.Status> newCoreStateToStatus = new EnumMap<>(AgentCoreState.class);
    static {		
		newCoreStateToStatus.put(AgentCoreState.NOT_CONFIGURED, Common.Status.NOT_CONFIGURED);
		newCoreStateToStatus.put(AgentCoreState.CONFIGURED, Common.Status.INITIALIZING);
		newCoreStateToStatus.put(AgentCoreState.NETWORK_ERROR, Common.Status.NO_CONNECTIVITY);
		newCoreStateToStatus.put(AgentCoreState.POLLING, Common.Status.READY);
		newCoreStateToStatus.put(AgentCoreState.UPDATE_STATUS, Common.Status.READY);
		newCoreStateToStatus.put(AgentCoreState.STOP, Common.Status.DEINITIALIZING);
    }
    
    /**
     * Loaded once from proxy.ini in the constructor. getProxySettings() returns it.
     * saveProxySettings() writes a separate object to disk and reads only the user and password
     * keys from this one.
     */
    private final AgentProxyProperties proxyProperties;
    protected final AgentProperties agentProperties;
    protected AgentCoreCfg agentcoreCfg; // Agent Core configuration
    private final AgentCoreStateMachine stateMachine;
    private final SingularApplicationLock appLock;
    private final AgentCorePublisher agentCorePublisher;
    private final String agentInstallDir;
    private volatile boolean isRunning = true;
    /**
     * Receives the app list future and application status. getStatus() asks it whether every app
     * is running as expected.
     */
    private ApplicationStatusObserver appStatusObserver = null;
    /**
     * Lifecycle callback given to the lifecycle manager. In serverless mode it is wrapped in a
     * ServerlessAppLifeCycleListener, which getStatus() relies on through a cast;
     * cleanupResources() closes it as a Closeable.
     */
    private AppLifeCycleListener serviceDiscoveryLifeCycleListener;
    /**
     * Set by configureWithCredentials(): true only after a failure whose message names
     * AGENT_COUNT_LIMIT_REACHED, and false after any success.
     */
    private boolean isAgentCountLimitReached;

    /**
     * Static handle to the thread running run(). shutdown(StopMode) interrupts it and then joins
     * it, so main() must have started it before any shutdown arrives.
     */
    private static Thread mainThread = null;
    /**
     * Published over RMI by the constructor together with this object.
     */
    AgentKmsDecryptService agentKmsDecryptService = null;
    /**
     * When true, run() skips its own cleanup and System.exit, because shutdown(StopMode) performs
     * the cleanup after its join returns.
     */
    private boolean userStopRequest = false; //flag for identifying if user initiated stop request
    /**
     * Volatile because it is set on an RMI or restart thread and read on the state machine thread
     * in run(), which skips unregistering when it is true.
     */
    private volatile boolean upgradeStopRequest = false;
    
    MaService maService;

    AgentCoreUtils agentCoreUtils = null;
    Platform platform = Platform.getPlatform();
    /**
     * True only when a polling directory is configured and InfaAgent.ServerlessAgent is "true". It
     * selects the serverless branches here and in getStatus().
     */
    private boolean isServerless;
    // holds the agent group name to which current agent is registered to.
    private String currentAgentGroupName;

    /**
     * Creates the lock on data/agentcore.lock so that only one agent core runs per install. The
     * lock is given exit code 2, and an IOException while locking logs the error and ends the
     * process with code 1.
     */
    private SingularApplicationLock acquireAgentCoreLock() {
        SingularApplicationLock appLock = new SingularApplicationLock(getAgentCoreLockFile());
        appLock.setExitCode(2);
        try {
            appLock.lock();
        } catch (IOException e) {
            LOG.error("Error initializing Agent Core.", e);
            System.exit(1);
        }
        return appLock;
    }

    /**
     * Loads proxy.ini into a fresh AgentProxyProperties and logs the proxy in use, printing the
     * password only as a mask. A missing file throws IOException, which aborts the constructor.
     */
    private AgentProxyProperties setupProxyProperties() throws IOException {
        AgentProxyProperties proxyProperties = new AgentProxyProperties();

        try (Reader proxyFileReader = new FileReader(getProxyFile())) {
            proxyProperties.load(proxyFileReader);
        }

        String proxy_host = proxyProperties.getProperty("InfaAgent.ProxyHost");
        String proxy_port = proxyProperties.getProperty("InfaAgent.ProxyPort");
        if (StringUtil.isNullOrEmpty(proxy_host) || StringUtil.isNullOrEmpty(proxy_port)) {
            LOG.debug("Proxy setting file contains no host or port.");
        } else {
            // The default of "" means a missing user key takes the same branch as a blank one and
            // logs the proxy without user details.
            String proxy_user = proxyProperties.getProperty("InfaAgent.ProxyUser", "");

            if (proxy_user != null && !proxy_user.trim().isEmpty()) {
                LOG.info(Messages.getUseProxyDetail(proxy_host, proxy_port, proxy_user, "*****"));
            } else {
                LOG.info(Messages.getUseProxy(proxy_host, proxy_port));
            }
        }
        return proxyProperties;
    }

    /**
     * The order of these steps matters. The lock comes first, and properties and configuration are
     * read before anything that uses them. The proxy and HTTP timeouts are set before any REST
     * client is built, and publishing over RMI comes last, once the state machine exists.
     */
    public MainApp(String agentInstallDir) throws Exception {
        this.agentInstallDir = agentInstallDir;
        appLock = acquireAgentCoreLock();
        platform = Platform.getPlatform();
        agentProperties = new AgentPropertiesImpl(new Properties(), getAgentIniFile(), readAgentCoreVersionFile()); 
        agentProperties.load();

        try {
            // A configuration file that cannot be parsed ends the process with code 1 instead of
            // throwing to main().
            this.agentcoreCfg = new AgentCoreCfg(getAgentcoreCfgFile());
        } catch (AgentCoreException e) {
            LOG.error("Error initializing Agent Core.", e);
            System.exit(1);
        }

        this.agentCoreUtils = new AgentCoreUtils(getAgentCoreInstallDir());

        // Points the credential store property at infaagent.ini before any component that reads it
        // is created.
        System.setProperty("AGENT_CREDENTIAL_STORE", getAgentIniFile());
        AgentIdUtil.generateAgentNetworkID(getConfDir());

        // The proxy is installed globally before any REST template below is built.
        this.proxyProperties = setupProxyProperties();
        HttpUtils.setProxy(proxyProperties);
        HttpUtil.setDefaultProxyAuthOrder(proxyProperties.getProperty("InfaAgent.AuthenticationOrder","BASIC,DIGEST,NTLM").split(","));

        // The configuration values are in seconds and are converted to milliseconds, so a value of
        // 30 becomes 30000 ms.
        HttpConnectionConfiguration.setDefaultConnectionConfiguration(
                agentcoreCfg.getHttpConnectionTimeout() * 1000L,
                agentcoreCfg.getHttpSocketTimeout() * 1000L);

        // The same future is given to the status observer here and to the lifecycle manager
        // builder below, which fills it with the app list read from its file cache at startup.
        SettableFuture<List<Application>> appListFuture = SettableFuture.create();
        appStatusObserver = new ApplicationStatusObserver();
        appStatusObserver.setAppListFromFileCacheAtStartupFuture(appListFuture);

        // An agent with no stored id starts as NOT_CONFIGURED and must be configured first; one
        // with an id starts as CONFIGURED and run() authenticates it.
        AgentCoreState initialState = StringUtil.isNullOrEmpty(agentProperties.getId()) ? AgentCoreState.NOT_CONFIGURED : AgentCoreState.CONFIGURED;
        maService = RestTemplateBuilder.builder().buildFromSpringMVC(MaService.class, HttpUtil.getBaseURL(agentProperties.getMasterUrl()),false);
        new IdentitySessionManagerImpl(maService, agentProperties);
        JwtTokenManager jwtTokenManager = new JWTTokenManagerImpl(maService, agentProperties);
        this.serviceDiscoveryLifeCycleListener =
                new ServiceDiscoveryLifeCycleListener(jwtTokenManager, agentProperties, getConfDir(), getLogDir(), appStatusObserver);

        Optional<Collection<String>> includeConnectorList = Optional.empty();
        Optional<Collection<String>> includePackageList = Optional.empty();
        // Defaults to "" so validateAndSetAgentGroupName() can treat "not set" as an empty string.
        currentAgentGroupName = agentProperties.getProperty("InfaAgent.GroupName", "");
        String filePollingDirectory = agentProperties.getProperty("InfaAgent.PollingDirectory");
        isServerless = !StringUtil.isNullOrEmpty(filePollingDirectory) &&
                ("true".equalsIgnoreCase(agentProperties.getProperty("InfaAgent.ServerlessAgent", "false")));
        if (isServerless) {
            Properties serverlessArtifactProperties =
                    Common.loadServerlessArtifactPropertiesFile(getAgentServerlessArtifactPropertiesFile());
            // The serverless artifact file narrows which connectors ("inconnurl") and packages
            // ("inpackurl") the watch service handles. Either list stays empty when absent.
            includeConnectorList = Common.getArtifacts(serverlessArtifactProperties, "inconnurl");
            if (includeConnectorList.isPresent()) {
                LOG.info("includeConnectorList " + "[" + includeConnectorList.get() + "]");
            }
            includePackageList = Common.getArtifacts(serverlessArtifactProperties, "inpackurl");
            if (includePackageList.isPresent()) {
                LOG.info("includePackageList " + "[" + includePackageList.get() + "]");
            }
           
        }

        // With no polling directory the agent polls the service at the core ping interval. With a
        // directory it watches that directory every 30000 ms, and this client is wrapped again
        // further down.
        ApplicationWatchService pollingClient = StringUtil.isNullOrEmpty(filePollingDirectory) ?
                new ApplicationICSWatchService(jwtTokenManager, agentProperties, agentcoreCfg, appStatusObserver,
                        AgentPropertiesConstants.getAgentCorePingIntervalMillis(),
                        includeConnectorList, includePackageList)
                : new ApplicationFileWatchService(filePollingDirectory,
                appStatusObserver, 30000);

        LifecycleManagerFactory.Builder lifeCycleManagerBuilder;
        // Properties handed to the lifecycle manager. The app, download and cache paths all derive
        // from the install directory.
        Properties lcmProperties = new Properties();
        lcmProperties.setProperty("lcm.app.path", getAppDir());
        lcmProperties.setProperty("lcm.download.path", getDownloadsDir());
        lcmProperties.setProperty("lcm.cache.path", getDataDir());
        // wait_for_apps_to_stop is false by default and is passed on to LCM.
        String waitForAppsToStop = agentProperties.getProperty("wait_for_apps_to_stop", "false");
        lcmProperties.setProperty("wait_for_apps_to_stop", waitForAppsToStop);
        lcmProperties.setProperty("lcm.max.status.timeout.attempts", agentcoreCfg.getMaxStatusTimeoutErrorRetries());
        // An empty configured temp directory falls back to logs/temp under the agent core install.
        if (agentcoreCfg.getLCMTempDir().isEmpty()) {
            lcmProperties.setProperty("lcm.temp.dir", Paths.get(getLogDir(), "temp").toString());
        } else {
            lcmProperties.setProperty("lcm.temp.dir", agentcoreCfg.getLCMTempDir());
        }
        ICSAgentApplicationCertificateGenerator agentApplicationCertificateGenerator = null;
        // Stays null when certificate generation is disabled, and that null is what the lifecycle
        // manager builder receives.
        if(agentcoreCfg.isApplicationCertificateGenerationEnabled()) {
        	agentApplicationCertificateGenerator = new ICSAgentApplicationCertificateGenerator(agentProperties,agentcoreCfg);
        }
// Converters tried in order: JSON first, then raw bytes, then plain strings.
List<HttpMessageConverter<?>> messageConverters = new ArrayList<>(3);
          messageConverters.add(new MappingJackson2HttpMessageConverter());
          messageConverters.add(new ByteArrayHttpMessageConverter());
          messageConverters.add(new StringHttpMessageConverter());

          // The shared builder for the audit, service discovery and appspec clients. Each call
          // carries a JWT from jwtTokenManager, and the retry policy is tied to that token
          // manager.
          RestTemplateBuilder restTemplateBuilder = RestTemplateBuilder.builder()
            .withMessageConverters(messageConverters)
            .withInterceptor(new IdentityJwtAuthenticationInterceptor((jwtTokenManager)))
            .withRetryPolicy(new IdentityJwtTokenManagerRetryPolicy(jwtTokenManager));


// Only when the service label property is present is a CompatibleReleaseLabelInterceptor for that
// label registered on the shared builder.
Optional.ofNullable(agentProperties.getProperty("InfaAgent.X-INFA-SERVICE-LABEL"))
                .map(label -> restTemplateBuilder.withInterceptor(new CompatibleReleaseLabelInterceptor(label)));

// The host part is a logical service name rather than a real host. It is resolved through the
// builder configured above.
AuditService auditService = restTemplateBuilder.buildFromSpringMVC(AuditService.class, "http://audit-service/runtime");
        // The audit appender is installed into log4j before AuditLog is initialised with the same
        // client.
        createAsyncAppender(auditService);
        AuditLog.init(auditService);


        ServiceDiscovery serviceDiscovery = restTemplateBuilder.buildFromSpringMVC(ServiceDiscovery.class, "http://service-discovery/runtime");
        AppShutdownProviderImpl appShutdownProvider = new AppShutdownProviderImpl(serviceDiscovery, agentProperties);
        
        if(isServerless){
        	// Serverless only: copies every InfaAgent.Serverless* key from infaagent.ini into the
        	// lifecycle properties, lowercased, and marks INFA_SERVERLESS as "true".
        	getPropertiesFromIniFile("InfaAgent.Serverless", getAgentIniFile(),lcmProperties);
        	//Internally just set the INFA_SERVERLESS is "true" if agent is serverless
        	lcmProperties.put("INFA_SERVERLESS", "true");
        }

        PackageDownloadManager downloadManager;
        if (isServerless) {
            // A missing or non-numeric level parses to 0, which selects ServerlessDownloadManager.
            // Any positive level uses the normal package download manager instead.
            int lightWeightAMIEnableLevel =
                    NumberUtils.toInt(agentProperties.getProperty("InfaAgent.LightWeightAMIEnabledLevel",	"0"), 0);
            if(lightWeightAMIEnableLevel > 0) {
                LOG.info("LightWeightAMI is enabled for serverless - LightWeightAMIEnabledLevel::" + lightWeightAMIEnableLevel);
                downloadManager = new ICSPackageDownloadManager(jwtTokenManager, agentProperties, agentcoreCfg);
            } else {
                downloadManager = new ServerlessDownloadManager();
            }
                 
        }
        else {
            downloadManager = new ICSPackageDownloadManager(jwtTokenManager, agentProperties, agentcoreCfg);
        }

        
        // Administrator is set up with the same download manager that the lifecycle manager
        // receives.
        Administrator.init(agentcoreCfg, getDownloadsDir(),downloadManager);

        // The authenticator gets its own client that adds the IDS_ENABLE_AUDIT header to every
        // request. Its last argument is true for regular agents and false for serverless ones.
        Authenticator authenticator = new AgentAuthenticatorImpl(
        		 RestTemplateBuilder.builder().withInterceptor(
	                            (request, body, execution) -> {
	                                request.getHeaders().add("IDS_ENABLE_AUDIT", "true");
	                                return execution.execute(request, body);
	                            })
	                    .buildFromSpringMVC(MaService.class, HttpUtil.getBaseURL(agentProperties.getMasterUrl())),
                agentProperties, !isServerless);

        // Token-based configuration is used only when InfaAgent.UseToken is "true" in any letter
        // case. Otherwise identity service configuration with a user and password is used.
        String useTokenStr = agentProperties.getProperty("InfaAgent.UseToken");
        boolean bUseToken = "true".equalsIgnoreCase(useTokenStr);
        LOG.info("Regular agent configuration" + (bUseToken ? " with token" : ""));
        Configurator configurator = bUseToken ?
                new AgentConfiguratorTokenImpl(maService, agentProperties) :
        		new AgentIdentityServiceConfiguratorImpl(maService, agentProperties);

        AppSpecService appSpecService = restTemplateBuilder.buildFromSpringMVC(AppSpecService.class, "http://appspec-service/runtime");

        // Serverless agents wrap the configurator and the lifecycle listener so that app specs
        // come from the image and appspec service and are stored in the polling directory.
        if (isServerless) {
            String imagePropertiesFile = agentProperties.getProperty("InfaAgent.ImagePropertiesFile");
            AppSpecStorage appStorage = new AppSpecFileStorage(filePollingDirectory);
            LOG.info("Serverless agent configuration with polling directory = " + filePollingDirectory +
                    ", imagePropertiesFile = " + imagePropertiesFile);
            // Takes the first line of the file named by InfaAgent.VersionFile. A missing property
            // or an empty file gives "1.1", and a read error is rethrown as an unchecked exception
            // that aborts startup.
            String version = Optional.ofNullable(agentProperties.getProperty("InfaAgent.VersionFile"))
            .flatMap(FunctionWithException
                    .executeAndThrowRuntimeExceptionOnError(versionFile -> {
                            try (Stream<String> lines = Files.lines(Paths.get(versionFile))) {
                                return lines.findFirst();
                            }
                        }))

                    .orElse("1.1");
            LOG.info("Immutable Image Version is " + version);
            ImageProperties imageProperties = new ServerlessImageProperties(imagePropertiesFile, version);
            ServerlessAppSpecProvider appSpecProvider = new ServerlessAppSpecProvider(agentProperties, imageProperties, appSpecService);
            configurator = new ServerlessConfigurator(configurator, appSpecProvider, appStorage);
            // The expected app count comes from the licence when the agent is not yet configured,
            // and otherwise from the number of entries in the polling directory. The choice is
            // made once, from the initial state.
            serviceDiscoveryLifeCycleListener = new ServerlessAppLifeCycleListener(serviceDiscoveryLifeCycleListener,
                    initialState == AgentCoreState.NOT_CONFIGURED ?
                       () -> appSpecProvider.getNumberOfLicensedApps() :
                            () -> new File(filePollingDirectory).listFiles().length);
        }
        
        // Any polling directory, serverless or not, wraps the base client: Kubernetes runtimes get
        // K8sApplicationWatchService and all others get ServerlessApplicationWatchService.
        if (!StringUtil.isNullOrEmpty(filePollingDirectory)) {
            if ("true".equalsIgnoreCase(agentProperties.getProperty("InfaAgent.IsKubernetesRTE"))) {
                pollingClient = new K8sApplicationWatchService(pollingClient, agentProperties, appSpecService);
            } else {
                pollingClient = new ServerlessApplicationWatchService(
                        pollingClient, agentProperties, appSpecService);
            }
        }

        // The builder is passed unbuilt into AgentCoreLifeCycleManagerImpl, which receives the ini
        // and proxy file paths along with it.
        lifeCycleManagerBuilder = LifecycleManagerFactory.builder()
                .setLifecycleEventCallback(serviceDiscoveryLifeCycleListener)
                .setPackageDownloadManager(downloadManager)
                .setCertificateGenerator(agentApplicationCertificateGenerator)
                .setLCMProperties(lcmProperties)
                .setAppShutdownModeProvider(appShutdownProvider)
                .setApplistReadFromFileCacheFuture(appListFuture);
     // State machine that handles the agent states and drives the LifeCycle Manager to start/stop/upgrade the applications
        AgentCoreStateMachine.AgentCoreStateMachineBuilder fsmBuilder = new AgentCoreStateMachine.AgentCoreStateMachineBuilder();
        // Collects every collaborator built above. The state machine starts in initialState and
        // checks network reachability against the master base URL plus MA_SERVICE_HOME.
        fsmBuilder
            .setInitialState(initialState)
            .setEventFactory(new AgentCoreStateEventFactoryImpl())
            .setPollingClient(pollingClient)
            .setAgentCoreUtils(agentCoreUtils)
            .setLifeCycleManager
                (new AgentCoreLifeCycleManagerImpl(lifeCycleManagerBuilder, agentProperties, getAgentIniFile(), getProxyFile()))
            .setConfigurator(configurator)
            .setAuthentication(authenticator)
            .setNetworkTester(new IcsNetworkTester(HttpUtil.getBaseURL(this.agentProperties.getMasterUrl()) + MA_SERVICE_HOME))
            .setVersion(agentProperties.getVersion());
        this.stateMachine = fsmBuilder.build();
        this.agentKmsDecryptService = new AgentKmsDecryptServiceImpl(jwtTokenManager, agentProperties, agentcoreCfg);
        // Publishing happens last, so remote callers never see an object whose state machine is
        // not yet built.
        agentCorePublisher = new AgentCorePublisher(this);
        agentCorePublisher.publish(this.agentKmsDecryptService);

        LOG.info("Agent Core's RMI started up.");
    }

    /**
     * Treats the working directory as two levels below the install root. For example, starting in
     * /opt/agent/apps/agentcore gives the install root /opt/agent, from which apps/agentcore and
     * downloads are derived again.
     */
    public static void main(String[] args) {
        try {
            logInit();
            MainApp mainApp = new MainApp(Paths.get("").resolve(".." + File.separator + "..").toAbsolutePath().toString());
            mainThread = new Thread(mainApp, "Agent Core State Machine Thread");
            // Being a daemon, this thread alone does not hold the JVM open. run() ends the process
            // itself with System.exit(0) unless a user stop is in progress.
            mainThread.setDaemon(true);
            mainThread.start();
        } catch (Exception e) {
            LOG.error("Failed to start agent", e);
            System.exit(-1);
        }
    }

    /**
     * Prints to stdout where agent core logging goes, checking the appenders of each configured
     * logger. Any error is written to stderr and does not stop startup.
     */
    private static void logInit() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS z");
        try {
            LoggerContext logContext = (LoggerContext)LogManager.getContext(false);
            Map<String, LoggerConfig> loggerConfigs = logContext.getConfiguration().getLoggers();
            for (LoggerConfig c : loggerConfigs.values()) {
                for (Appender app: c.getAppenders().values()) {
                    if (app instanceof FileAppender) {
                        Path logFile = Paths.get(((FileAppender) app).getFileName());
                        System.out.format("[%s] Log file '%s' opened for agentcore log output.%n",
                                sdf.format(new Date()), logFile.toAbsolutePath());
                        // Leaves only the inner loop, so each logger config reports at most its
                        // first file appender.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            System.err.format("[%s] Error determining log file: %s%n", sdf.format(new Date()), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Password configuration is refused when the agent is set to token mode. The group name is
     * checked before any credentials are sent.
     */
    @Override
    public boolean configure(String username, String password, String podUrl, String agentGroupName) {
        if ("true".equalsIgnoreCase(agentProperties.getProperty("InfaAgent.UseToken")))  {
              throw new IllegalArgumentException(AgentMsg.ONLY_TOKEN_CONFIGURATION_SUPPORTED.getInfaMessage().getMessage());
        }
        validateAndSetAgentGroupName(agentGroupName);
        return configureWithCredentials(new UserCredentials(username, password, podUrl));
    }

    /**
     * Runs on the state machine thread. It authenticates an agent that is already configured, or
     * tries registration from environment variables, and then advances states until STOP.
     */
    @Override
    public void run() {
        if (stateMachine.getCurrentState() == AgentCoreState.CONFIGURED) {
            this.stateMachine.authenticate();
        }
        else {
        	configureWithEnvVariables();
        }

        try {
            // Each call to nextState() does one step of work. Unhandled errors end the loop but
            // still fall through to unregister and exit.
            while(stateMachine.nextState() != AgentCoreState.STOP){

            }
        }
        catch (Throwable t) {
            LOG.error("State machine threw unhandled exception", t);
        }

        // Deregistering happens after the loop ends for every stop mode except UPGRADE, so an
        // upgraded agent keeps its registration. A failure here is only logged.
        try {
            AgentService agentService = AgentServiceUtils.createAgentService(maService, agentProperties);
            if (!this.upgradeStopRequest) {
                // during upgrade, the agent is not unregistered.
                agentService.unregister();
            }
        }
        catch (Throwable th) {
            LOG.warn("unregister failed", th);
        }

        // For a user stop, shutdown(StopMode) is still joined on this thread and performs the
        // cleanup, so this path neither cleans up nor exits.
        if (!userStopRequest) {
            cleanupResources();
            System.exit(0);
    	} 
    }
    
    @Override
    public void shutdown() throws RemoteException {
    	shutdown(StopMode.USER_REQUEST);
    }
    
    @Override
    public void restart() throws RemoteException {
        restartWithReason(StopMode.UPGRADE);

    }

    @Override
    public void restartWithReason(StopMode stopMode) throws RemoteException {
        LOG.info("Restarting the Agent Core due to an RMI call");
        if (stopMode != null) LOG.info("Stop Mode:" + stopMode.name());
        Thread t = new Thread(() ->shutdown(stopMode));
        t.setDaemon(true);
        t.start();
    }

	/**
	 * Registers from environment variables only when INFA_AGENT_REGISTER_WITH_ENV_VARS is "true"
	 * and a user is given. A token wins over a password, and a failure shuts the agent down only
	 * when exit-on-fail is "true".
	 */
	private void configureWithEnvVariables() {
		boolean exitOnFail = false;
		try {
			// Boolean.valueOf is true only for "true" in any letter case, so any other value or an
			// unset variable means no registration.
			Boolean registerWithEnvVars = OsUtil.getEnv(REGISTER_WITH_ENV_VARS).map(v -> Boolean.valueOf(v)).orElse(false);
			if(registerWithEnvVars) {
				Optional<String> user = OsUtil.getEnv(REGISTER_USER_ENV);
				if(user.isPresent() && !user.get().isEmpty()) {
					Optional<String> pw = OsUtil.getEnv(REGISTER_PASSWORD_ENV);
					Optional<String> token = OsUtil.getEnv(REGISTER_TOKEN_ENV);
					exitOnFail = OsUtil.getEnv(REGISTER_EXIT_ON_FAIL_ENV).map(v -> Boolean.valueOf(v)).orElse(false);
					if(token.isPresent() && !token.get().isEmpty()) {
						// Token registration is attempted with an empty group name, which keeps
						// any group already stored.
						if(!configureWithToken(user.get(), token.get(), "")) {
							LOG.error("configureWithEnvVariables configureWithToken failed");
							if(exitOnFail) {
								shutdown(StopMode.CONFIGURE_ERROR_STOP);
							}
						}
					}
					else if(pw.isPresent() && !pw.get().isEmpty()) {
						// Passes an empty pod URL and an empty group name, so an existing group
						// setting is kept.
						if(!configure(user.get(), pw.get(), "", "")) {
							LOG.error("configureWithEnvVariables configure failed");
							if(exitOnFail) {
								shutdown(StopMode.CONFIGURE_ERROR_STOP);
							}
						}
					}
				}
			}
		}
		catch (Throwable th) {
			LOG.error("configureWithEnvVariables failed", th);
			if(exitOnFail) {
				shutdown(StopMode.CONFIGURE_ERROR_STOP);
			}
		}
	}
    
    /**
     * Closes the lifecycle listener and withdraws the published RMI objects. An IOException on
     * close is logged and does not prevent the unpublish.
     */
    private void cleanupResources() {
        try {
            ((Closeable) this.serviceDiscoveryLifeCycleListener).close();
        } catch (IOException e) {
            LOG.warn("Error during shutdown:", e);
        }
        agentCorePublisher.unpublish();
    }


    /**
     * The steps run in order. The flags are recorded for run(), utilities and the state machine
     * are told of the stop, the state machine thread is woken, a ShutdownJob is started, and the
     * method then waits for run() to finish before cleaning up.
     */
    private void shutdown(StopMode stopMode) {
    	// Any mode other than USER_REQUEST, including null, leaves this false, so run() exits the
    	// process itself.
    	this.userStopRequest = stopMode == StopMode.USER_REQUEST;
    	if (stopMode == StopMode.UPGRADE) { 
    	   this.upgradeStopRequest = true;
    	}

    	// The utilities are told of the stop before the state machine so that both see the same
    	// mode.
    	agentCoreUtils.prepareForShutdown(stopMode);
        stateMachine.shutdown(stopMode);

        //Interrupting the mainThread so that the stop request is picked up right away.
        mainThread.interrupt();
        // Starts ShutdownJob on its own daemon thread without waiting for it.
        doShutdown(true);
        
        try {
        	LOG.info("Waiting for LCM to handle shutdown request");
			// Blocks until run() returns. For a user request run() does no cleanup, so this method
			// does it; for other modes run() cleans up and calls System.exit(0).
			mainThread.join();
		} catch (InterruptedException e) {
			LOG.warn("shutdown interrupted", e);
		}
        LOG.info("LCM handled shutdown");
        userStopRequest = false;
        cleanupResources();
	}

    /**
     * Runs a ShutdownJob on a new daemon thread, or synchronously on the caller's thread when
     * asyncShutdown is false.
     */
    private void doShutdown(boolean asyncShutdown) {
		Thread shutdownThread = new Thread(new ShutdownJob(SHUTDOWN_WAIT_PERIOD));
		shutdownThread.setDaemon(true);
		if (asyncShutdown) {
			shutdownThread.start();
		} else {
			shutdownThread.run();
		}
	}
    
    @Override
    public GetStatusResponse getStatus() throws RemoteException {
        if (appStatusObserver != null && newCoreStateToStatus.get(stateMachine.getCurrentState() ) == Common.Status.READY ) {
            if ( isServerless ) {
                Common.Status status = ((ServerlessAppLifeCycleListener)this.serviceDiscoveryLifeCycleListener).getStatus();
                if ( status == Common.Status.READY ) {
                    return new GetStatusResponse(newCoreStateToStatus.get(stateMachine.getCurrentState()), "");
                } else {
                    InfaMessage msg = AgentMsg.AGENT_CORE_NOT_ALL_APPS_ARE_UP_AND_RUNNIG_error.getInfaMessage(appStatusObserver.getDetails());
                    return new GetStatusResponse(status, msg.getMessage());
                }
            }

            if (!appStatusObserver.isEveryAppRunningAsItSupposedTo()) {
                InfaMessage msg = AgentMsg.AGENT_CORE_NOT_ALL_APPS_ARE_UP_AND_RUNNIG_error.getInfaMessage(appStatusObserver.getDetails());
                return new GetStatusResponse(Common.Status.NOT_ALL_SERVICES_ARE_RUNNING_OR_STOPPED, msg.getMessage());
            }
        }
        return new GetStatusResponse(newCoreStateToStatus.get(stateMachine.getCurrentState()), "");
    }

    @Override
    public boolean isConfigured() throws RemoteException {
        // Any state except NOT_CONFIGURED counts as configured, including NETWORK_ERROR and STOP.
        return stateMachine.getCurrentState() != AgentCoreState.NOT_CONFIGURED;
    }

    @Override
    public boolean isConfigurationValid() throws RemoteException {
        // Validity uses the same test as isConfigured().
        return isConfigured();
    }

    @Override
    public boolean isAgentCountLimitReached() throws RemoteException {
        return isAgentCountLimitReached;
    }

    @Override
    public void updateStatus() throws RemoteException {
        // updateStatus for agentcorev3 is disabled.
    }

    @Override
    public void logMessage(String msg) throws RemoteException {
        LOG.info(msg);
    }

    @Override
    public void notifyResourceReleased() throws RemoteException {
    }

    @Override
    public String getMasterUrl() throws RemoteException {
        return agentProperties.getMasterUrl();
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns a copy, so changes to the map do not touch the loaded proxy properties.
     */
    @Override
    public Map<String, String> getProxySettings() throws RemoteException, AgentCoreException {
        Map<String, String> proxySettings = new HashMap<String, String>();

        for (String key : this.proxyProperties.stringPropertyNames()) {
            proxySettings.put(key, this.proxyProperties.getProperty(key));
        }

        return proxySettings;
    }

    @Override
    public void saveProxySettings(Map<String, String> proxyDetails) throws RemoteException, AgentCoreException {
        AgentProxyProperties proxyProps = new AgentProxyProperties();

        for (Map.Entry<String, String> entry : proxyDetails.entrySet()) {
            proxyProps.setProperty(entry.getKey(), entry.getValue());
        }
        String proxyHost = proxyDetails.getOrDefault("InfaAgent.ProxyHost", "");
        String proxyPortString = proxyDetails.getOrDefault("InfaAgent.ProxyPort", "");
        // Stays -1 when the port is not numeric. For example, "abc" passes the empty check below
        // and -1 is used as the port.
        int proxyPort = -1;

        try {
            proxyPort = Integer.parseInt(proxyPortString);
        } catch (NumberFormatException e) {
            // proxyPort stays -1 when the port is not a number
        }

        // A missing host or port regenerates the network id without proxy details.
        if (proxyHost.isEmpty() || proxyPortString.isEmpty()) {
            AgentIdUtil.generateAgentNetworkID(getConfDir());
        } else {
            // The user and password come from the settings loaded at startup, not from
            // proxyDetails.
            String proxyUser = proxyProperties.getProperty("InfaAgent.ProxyUser", "");
            String proxyPassword = proxyProperties.getProperty("InfaAgent.ProxyPasswordDevice", "");
            AgentIdUtil.generateAgentNetworkID(getConfDir(), proxyHost, proxyPort, proxyUser, proxyPassword);
        }

        try {
            // The file is written only after the network id has been regenerated. A write failure
            // is rethrown as AgentCoreException.
            proxyProps.store(new File(getProxyFile()), "");
        } catch (IOException e) {
            LOG.error("Cannot save proxy settings.", e);
            throw new AgentCoreException("Cannot save proxy settings.", e);
        }
    }

    @Override
    public String getDataDir() {
        // Every directory below hangs off the install root. For example, an install root of
        // /opt/agent gives /opt/agent/apps/agentcore/data, and the conf and logs directories sit
        // beside data.
        return getAgentCoreInstallDir() + File.separator + "data";
    }

    @Override
    public String getConfDir() {
        return getAgentCoreInstallDir() + File.separator + "conf";
    }

    public String getLogDir() {
        return getAgentCoreInstallDir() + File.separator + "logs";
    }

    private String getInstallDir() {
        return agentInstallDir;
    }

    private String getAppDir() {
        return getInstallDir() + File.separator + "apps";
    }

    private String getDownloadsDir() { return getInstallDir() + File.separator + "downloads"; }

    private String getAgentCoreInstallDir() {
        return getAppDir() + File.separator + "agentcore";
    }

    private String getProxyFile() {
        return getConfDir() + File.separator + "proxy.ini";
    }

    private String getAgentIniFile() {
        return getConfDir() + File.separator + "infaagent.ini";
    }

    private String getAgentcoreCfgFile() {
        return getConfDir() + File.separator + "agentcore.cfg";
    }

    private String getAgentCoreLockFile() {
        return getDataDir() + File.separator + "agentcore.lock";
    }

    private String getAgentCoreVersionFile() { return getConfDir() + File.separator + "agentcoreversion"; }

    private String getAgentServerlessArtifactPropertiesFile() {
        return getConfDir() + File.separator + "serverless_artifact.properties";
    }

    private String readAgentCoreVersionFile() throws IOException {
        return FileUtil.readFile(new File(getAgentCoreVersionFile())).trim();
    }
    
    /**
     * Copies ini keys that start with the prefix, ignoring case, into dest with trimmed lowercase
     * names. For example, "InfaAgent.Serverless.Foo " becomes "infaagent.serverless.foo". Empty
     * arguments do nothing, and read errors are printed rather than thrown.
     */
    void getPropertiesFromIniFile(String prefix,String iniFile, Properties dest) {
		if (StringUtil.isNullOrEmpty(prefix) || StringUtil.isNullOrEmpty(iniFile) || dest == null) {
			return;
		}
		String lowerCasePrefix =prefix.toLowerCase();
		Properties temp = new Properties();
		try (InputStream inStream = new FileInputStream(iniFile)) {
			temp.load(inStream); //Note the Ini file may contain both upper and lower chars, the keys are case insensitive, so here we just make a case insensitive copy for key.
			for (Map.Entry<Object,Object> x : temp.entrySet()) {
				String trimKey = x.getKey().toString().trim().toLowerCase();
				if (trimKey.startsWith(lowerCasePrefix)) {
					dest.put(trimKey, x.getValue());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	//Fails if a different agent group name is already set; otherwise stores the given group name.
    private void validateAndSetAgentGroupName(String agentGroupName) {
        // validate if provided agentGroupName is same if it is already set
        if (!currentAgentGroupName.isEmpty()) {
            // An empty request reuses the stored group. A different non-empty group is rejected
            // and an equal one passes silently.
            if (agentGroupName.isEmpty()) {
                LOG.info("Registering to agent group using " + currentAgentGroupName);
            } else if (!currentAgentGroupName.equals(agentGroupName)) {
                throw new IllegalArgumentException("Unable to register with " + agentGroupName +
                        ". Agent is currently set to " + currentAgentGroupName);
            }
        } else if (!agentGroupName.isEmpty()) {
            // The first group given is stored only in the in-memory agent properties here.
            LOG.info("Registering to agent group using " + agentGroupName);
            agentProperties.setProperty("InfaAgent.GroupName", agentGroupName);
        }
    }

    @Override
    public boolean configureWithToken(String username, String token, String agentGroupName) throws RemoteException {
        if (!"true".equalsIgnoreCase(agentProperties.getProperty("InfaAgent.UseToken")))   {
            throw new IllegalArgumentException("Token configuration is not supported");
        }
        validateAndSetAgentGroupName(agentGroupName);
        TokenCredentials tc= new TokenCredentials(username, token);
        return configureWithCredentials(tc);
    }

    /**
     * The agent count limit is detected by looking for the AGENT_COUNT_LIMIT_REACHED name in the
     * exception message. That case returns false, and any other authentication or IO failure is
     * rethrown unchecked.
     */
    private boolean configureWithCredentials( Credentials credentials) {
        try {
            stateMachine.configure(credentials);
            isAgentCountLimitReached = false;
            return true;
        } catch (AuthenticationException | IOException e) {
            if (e.getLocalizedMessage().contains(Common.Status.AGENT_COUNT_LIMIT_REACHED.name())) {
                LOG.error("Agent count limit reached.", e);
                isAgentCountLimitReached = true;
                return false;
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Puts the audit appender behind an AsyncAppender on the root logger at INFO, so audit calls
     * happen off the logging thread. The shutdown timeout is 5000 ms.
     */
    private void createAsyncAppender(AuditService auditService) {

        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        Appender appender = createAuditLog2Appender(auditService);

        //Start appender
        appender.start();

        // add appender to configuration
        config.addAppender(appender);

        // create an AppenderRef
        AppenderRef ref = AppenderRef.createAppenderRef(appender.getName(), Level.INFO, null);
        AppenderRef[] refs = { ref };

        // create an asynchronous wrapper
        AsyncAppender asyncAppender = AsyncAppender.newBuilder().setAppenderRefs(refs)
                .setName("asyncAppender").setConfiguration(config).setShutdownTimeout(5000).build();

        // start the new asynchronous AppenderWrapper
        asyncAppender.start();

        // add the new asychronous appender to your configuraiton
        config.getRootLogger().addAppender(asyncAppender, Level.INFO, null);

        // Loggers only pick up the new root appender after this refresh.
        ctx.updateLoggers();

    }

    private AuditLog2Appender createAuditLog2Appender(AuditService auditService) {
        return AuditLog2Appender.createAppender("AuditLog2", auditService);
    }

    /**
     * The RMI-published decrypt service. It holds the token manager, properties and configuration
     * needed to build a client on each call.
     */
    public final class AgentKmsDecryptServiceImpl implements AgentKmsDecryptService
    {
    	AgentCoreCfg agentcoreCfg; 
    	SessionManager sessionManager;
    	JwtTokenManager jwtTokenManager;
    	AgentProperties agentProperties;
        AgentKmsDecryptServiceImpl(JwtTokenManager jwtTokenManager, AgentProperties agentProperties, AgentCoreCfg agentcoreCfg) {
            this.jwtTokenManager = jwtTokenManager;
            this.agentProperties = agentProperties;
            this.agentcoreCfg = agentcoreCfg;
        }

        /**
         * Refused in FIPS mode. Otherwise each call builds a REST template from the configured
         * timeouts and retry settings and decrypts through AgentKmsDecryptorAgentCore. Any
         * exception, including the FIPS refusal, is reported as AgentKmsDecryptionException
         * carrying only its message.
         */
        public String decryptKms(String in) throws AgentKmsDecryptionException {
            try {
            	if(FipsUtils.isFips()) {
            		throw new IllegalStateException("Agent Core KMS RMI APIs are not supported");
            	}
                else return AgentKmsDecryptorAgentCore.getTheInstance(
                        RestTemplateUtil.buildRestTemplate(
                        		 jwtTokenManager, agentProperties, Long.valueOf(agentcoreCfg.getHttpConnectionTimeout()),
                                 Long.valueOf(agentcoreCfg.getHttpSocketTimeout()),
                                 Long.valueOf(agentcoreCfg.getAppspecRetryTimeout()),
                                 Long.valueOf(agentcoreCfg.getAppspecRetryInterval())))
                        .decrypt(in);
            } catch (Exception e) {
                throw new AgentKmsDecryptionException("Decrypt failed with error:" + e.getLocalizedMessage());
            }

        }
    }

}
