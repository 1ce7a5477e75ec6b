package com.valmeto.saas.common.properties;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Configuration key names and default values for the SaaS services:
 * Hystrix, idempotent receiver, login, resiliency, and mail, database, pool, and storage settings.
 */
public final class SaasProperties {

	/**
	 * Whether to perform checks when scheduled-system-task attempts to run,
	 * logged into a given OrgId
	 */
	private static final String SAAS_AC_ENABLE_SCHEDULED_SYSTEM_TASKS_PRIVILEGE_CHECKING = "saas.ac.enable.scheduled.system.tasks.privilege.checking";
	
	/**
	 * Call as service timeout (in ms) values
	 */
	private static final String SAAS_LOGIN_AS_CONNECT_TIMEOUT_MILLISECONDS       = "saas.login.as.connect.timeout.milliseconds";
	/**
	 * Timeout keys are in milliseconds, as the key names state.
	 */
	private static final String SAAS_LOGIN_AS_SOCKET_TIMEOUT_MILLISECONDS        = "saas.login.as.socket.timeout.milliseconds";
	private static final String SAAS_LOGIN_AS_MAX_CONNECTION_TOTAL               = "saas.login.as.max.connection.total";
	private static final String SAAS_LOGIN_AS_MAX_CONNECTION_PER_ROUTE           = "saas.login.as.max.connection.per.route";
	/**
	 * Size and timeout keys for the session id cache; the timeout is in milliseconds.
	 */
	private static final String SAAS_LOGIN_AS_SESSION_ID_CACHE_SIZE              = "saas.login.as.session.id.cache.size";
	private static final String SAAS_LOGIN_AS_SESSION_ID_CACHE_TIMEOUT_MILLISECONDS = "saas.login.as.session.id.cache.timeout.milliseconds";

	/**
	 * Unlike the dotted keys, this key is camelCase; lookups must use this exact spelling.
	 */
	private static final String DISABLE_USER_ID_AUTH_CALLOUT                     = "disableUserIdAuthForCallout";

	private static final String IDEMPOTENT_RECEIVER_DISABLE = "saas.idemreceiver.disable";
	private static final String IDEMPOTENT_RECEIVER_PURGE_DISABLE = "saas.idemreceiver.purge.disable";
	private static final String IDEMPOTENT_RECEIVER_PURGE_BATCH_SIZE = "saas.idemreceiver.purge.batch.size";
	/**
	 * The key name says the window is in minutes.
	 */
	private static final String IDEMPOTENT_RECEIVER_PURGE_TIME_WINDOW_MINS = "saas.idemreceiver.purge.time.window.in.mins";
	private static final String IDEMPOTENT_RECEIVER_PURGE_MAX_ERRCOUNT = "saas.idemreceiver.purge.max.errcount";
	
	/**
	 * Public so callers outside this class can read the same key.
	 */
	public static final String RESILIENCY_ENABLED                               = "resiliency.enabled";

	private static final String USE_DOUBLE_QUOTE_FOR_LOOKUP                     = "use.double.quote.for.lookup";
	/**
	 * Public key names, readable outside this class; the back-off key is in milliseconds.
	 */
	public static final String DEFAULT_RETRY_MAX_ATTEMPTS                  = "default.retry.maxAttempts";
	public static final String DEFAULT_RETRY_BACKOFF_TIMEINMILLISECONDS    = "default.retry.backoffMilliseconds";
	/**
	 * String.format pattern whose single %s takes the key that was looked up, e.g. "Resiliency key
	 * 'x' is not configured in saas.properties or SaasProperties class".
	 */
	private static final String RESILIENCY_EXCEPTION_MSG = "Resiliency key '%s' is not configured in saas.properties or SaasProperties class";
	
	/**
	 * Hystrix keys for the "frsdefault" command, each shaped
	 * "frs.hystrix.command.<commandKey>.<property>"; the thread pool key below uses a "threadpool"
	 * segment instead of "command".
	 */
	public static final String FRS_HYSTRIX_CMD_DEFAULT_EXECUTION_TIMEOUT_ENABLED = "frs.hystrix.command.frsdefault.execution.timeout.enabled";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_EXECUTION_ISOLATION_THREAD_TIMEOUT_IN_MILLISECONDS = "frs.hystrix.command.frsdefault.execution.isolation.thread.timeoutInMilliseconds";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_CIRCUIT_BREAKER_ENABLED = "frs.hystrix.command.frsdefault.circuitBreaker.enabled";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_CIRCUIT_BREAKER_REQUEST_VOLUME_THRESHOLD = "frs.hystrix.command.frsdefault.circuitBreaker.requestVolumeThreshold";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_CIRCUIT_BREAKER_SLEEP_WINDOW_IN_MILLISECONDS = "frs.hystrix.command.frsdefault.circuitBreaker.sleepWindowInMilliseconds";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_CIRCUIT_BREAKER_ERROR_THRESHOLD_PERCENTAGE = "frs.hystrix.command.frsdefault.circuitBreaker.errorThresholdPercentage";
	public static final String FRS_HYSTRIX_CMD_DEFAULT_REQUEST_CONTEXT_REQUEST_CACHE_ENABLED = "frs.hystrix.command.frsdefault.requestCache.enabled";
	/**
	 * Thread pool key shares the "frsdefault" name with the command keys above.
	 */
	public static final String FRS_HYSTRIX_CMD_DEFAULT_THREAD_POOL_CORE_SIZE = "frs.hystrix.threadpool.frsdefault.coreSize";
	
	/**
	 * Same property set as the frsdefault block, for the "frswrite" command key; add a property to
	 * both blocks so the two commands stay configurable alike.
	 */
	public static final String FRS_HYSTRIX_CMD_WRITE_EXECUTION_TIMEOUT_ENABLED = "frs.hystrix.command.frswrite.execution.timeout.enabled";
	public static final String FRS_HYSTRIX_CMD_WRITE_EXECUTION_ISOLATION_THREAD_TIMEOUT_IN_MILLISECONDS = "frs.hystrix.command.frswrite.execution.isolation.thread.timeoutInMilliseconds";
	public static final String FRS_HYSTRIX_CMD_WRITE_CIRCUIT_BREAKER_ENABLED = "frs.hystrix.command.frswrite.circuitBreaker.enabled";
	public static final String FRS_HYSTRIX_CMD_WRITE_CIRCUIT_BREAKER_REQUEST_VOLUME_THRESHOLD = "frs.hystrix.command.frswrite.circuitBreaker.requestVolumeThreshold";
	public static final String FRS_HYSTRIX_CMD_WRITE_CIRCUIT_BREAKER_SLEEP_WINDOW_IN_MILLISECONDS = "frs.hystrix.command.frswrite.circuitBreaker.sleepWindowInMilliseconds";
	public static final String FRS_HYSTRIX_CMD_WRITE_CIRCUIT_BREAKER_ERROR_THRESHOLD_PERCENTAGE = "frs.hystrix.command.frswrite.circuitBreaker.errorThresholdPercentage";
	public static final String FRS_HYSTRIX_CMD_WRITE_REQUEST_CONTEXT_REQUEST_CACHE_ENABLED = "frs.hystrix.command.frswrite.requestCache.enabled";
	public static final String FRS_HYSTRIX_CMD_WRITE_THREAD_POOL_CORE_SIZE = "frs.hystrix.threadpool.frswrite.coreSize";

	/**
	 * Key name for the timezone feature switch.
	 */
	private static final String ENABLE_TIMEZONE_FEATURE							 = "enable.timezone.feature";
	
	private static final Logger LOG = Logger.getLogger(SaasProperties.class);

	/**
	 * volatile so a reference assigned by one thread is seen by other threads; null until
	 * assigned.
	 */
	private static volatile SaasProperties INSTANCE = null;

	
	/**
	 * Off by default.
	 */
	private boolean maMigrationRedirectionCheck = false;

	// Indicates the URL for identity service.
	private String idsUrl = "http://localhost:8080/identity-service";

	// Indicates the URL for identity service to create Org and User to initialize repository.
	private String idsMaUrl = "http://localhost:8080/ma";

	// Indicates the URL for cloudUI to be used for project/services movers
	private String cloudUIUrl = "http://localhost:8080/cloudUI";

	// Indicates the URL for frs.
	private String frsUrl = "http://localhost:8080/frs/v1";

	// default FRS expiry period of 86400 seconds (one day)
	private int frsDocDefaultExpiresByOffsetInSec = 86400;

	// Indicates the URL for content-repo service.
	private String contentRepoUrl = "http://localhost:8080/content-repo";

	// Indicates the URL for NSCore.
	private String nsUrl = "http://localhost:8080/identity-service";

	// To generate and validate license service. By default pointing to webapp licencs service
	private String licsUrl = "http://localhost:8080/license-service";

	// To send auditlog data to service. By default pointing to webapp auditlog service
	private String auditlogUrl = "http://localhost:8080/auditlog-service";

	// indicates the url of the autoscaler-service
	private String autoscalerUrl = "http://localhost:8080/autoscaler-service/internal/api/v1";

	// indicates the url of bundle-service
	private String bundleSvcUrl = "http://localhost:8080/bundle-service/internal/api/v1";

	// indicates the URL for JLS.
	private String jlsUrl = "http://localhost:8080/jls-di";

	// indicates the URL for package service to register packages
	private String pkgrUrl = "http://localhost:8080/pkgr";

	// indicates the Static URL for package service to register packages
	private String pkgrStaticUrl = "http://localhost:8080/pkgr";

	// indicates the URL for mftsaas
	private String mftUrl = "http://localhost:8080/mftsaas/internal/api/v1";

	// indicates the URL for new hierarchyservice
	private String hierarchyserviceUrl = "http://localhost:8080/hierarchyservice";

	// Provides an option to turn off local futura font look up
	private String disableLocalFuturaFont = "false";

	// List of brokers (nodes) of Kafka server cluster
	private String kafkaBootstrapServers = "PLAINTEXT://localhost:9092";

	// Holds logging client configuration for central logging solution
	private Properties loggingClientProperties = null;

	/**
	 * On by default.
	 */
	private boolean useLicenseService = true;

	// SaaS service credentials
	private String saasServiceUser = "admin";
	private String saasServicePassword = "password";
	
	// Define the runtime App Version
	private final String appVersion = "v19";

	// Locale details
	private String defaultLocale = Locale.US.toLanguageTag();
	/**
	 * null by default, unlike supportedLocales, which carries a default list.
	 */
	private Set<Locale> supportedLocalesSet = null;

	/**
	 * Array defaults mirror the string node lists below: one "localhost" entry where the string is
	 * "localhost", an empty array where the string is empty.
	 */
	private String[] saasNodesArr = new String[] { "localhost" };
	private String[] channelNodesArr = new String[] { "localhost" };
	private String[] schedulerNodesArr = new String[] { "localhost" };
	private String[] acNodesArr = new String[] { "localhost" };
	private String[] maNodesArr = new String[] { "localhost" };
	private String[] macNodesArr = new String[] { "localhost" };
	private String[] pkgrNodesArr = new String[] {};
	private String[] whiteListUrlsArr = new String[] {};
	private String[] trialUserConnectorsArr = new String[] {};
	private String[] trialUserPackagesArr = new String[] {};

	// Default port used when generating nodes
	private String defaultPort = "16006";

	// Default protocol used when generating nodes
	private String defaultProtocol = "http";

	// List of supported locales by the app (can set IDS to it)
	private String supportedLocales = "en,en_US,tr,tr_TR,ja,ja_JP";


	/**
	 * Node lists are comma-separated strings; each pairs with the array field of the same name
	 * plus "Arr".
	 */
	private String saasNodes = "localhost";
	private String channelNodes = "localhost";
	// Nodes running Scheduler component
	private String schedulerNodes = "localhost";
	// Nodes running AC (2-Level Hierarchy)
	private String acNodes = "localhost";
	// Nodes running MA (2-Level Hierarchy)
	private String maNodes = "localhost";
	// Nodes for Multi-Infacmd
	private String macNodes = "localhost";
	// Nodes for package regsitration - defaults to SaaS
	private String pkgrNodes = "";
	// The node where the task scheduler will run
	private String taskschedulerNode = "localhost";
	// Comma separated list of url patterns that need to be whitelisted
	private String whiteListUrls = "";

	// Indicates the URL for channel to communicate to SaaS server
	private String channelUrl = "http://localhost:16006/channel/tunnel/1.0:saas-channel";

	// Indicates the URL for website to communicate to SaaS server
	private String saasUrl = "http://localhost:16006/saas";
	/**
	 * Same default as saasUrl; kept separate so internal calls can be pointed elsewhere.
	 */
	private String saasInternalUrl = "http://localhost:16006/saas";

	/**
	 * Default port 16006 matches defaultPort.
	 */
	private String schedulerUrl = "http://localhost:16006/scheduler/service";

	// Indicates the exposed Validator service (IQ validator wrapper)
	private String validatorUrl = "http://localhost:16008/validator/services/ValidatorService";

	// Indicates the URL for AC.
	private String acUrl = "http://localhost:16006/ac";
	/**
	 * Same default as acUrl; kept separate so internal calls can be pointed elsewhere.
	 */
	private String acInternalUrl = "http://localhost:16006/ac";

	// Indicates the URL for MA
	private String maUrl = "http://localhost:16006/ma";

	// Indicates the URL for MAC
	private String macUrl = "http://localhost:16006/mac";

	// Indicates the URL for DA
	private String daUrl = "http://localhost:16006/da";
	
	
	// Indicates the URL for OM
	private String omUrl = "http://localhost:16006/om";
	
	// Indicates the URL for multi-Infacmd
	private String cciUrl = "http://localhost:9991/cci";

	/** Indicates the KMS Service URL to be used as default in DE */
	private String kmsUrl = "http://localhost:8080/kms-service/internal";

	// URL for structure discovery embedded app
	private String sdEmbeddedUrl = "http://localhost:8080/structurediscovery-service/AtlanticEmbedded/atlweb/api/v3.0/validateWidget";

	// structure discovery appName
	private String sdAppName = "StructureDiscovery";

	// sd token date format
	private String sdDateFormat = "yyyy-MM-dd HH:mm:ss.S";
	
	// Enables encryption and decryption of password with a secret key. By default its disabled globally.
	private boolean passwordEncrypt = false;

	// App mail configuration
	private String mailHost = "mailhost.corp.example";
	/**
	 * 25 is the standard SMTP port.
	 */
	private int mailPort = 25;
	private String mailAuthUser = null;
	private String mailAuthPwd = null;
	private String mailFrom = "admin@corp.example";
	/**
	 * Field initializers run in declaration order, so this copies the default mailFrom above; a
	 * later change to mailFrom does not carry over.
	 */
	private String welcomeMailFrom = mailFrom;

	// App DL emails
	private String dwEnglishMailingDL = "dl-english@corp.example";
	private String dwJapaneseMailingDL = "dl-japanese@corp.example";

	// Register url
	private String registerUrl = "";

	/**
	 * On by default.
	 */
	private boolean sendLeadToSFDC = true;

	// DNB FTP config
	private String dnbFtpHost = "localhost";
	/**
	 * 21 is the standard FTP control port.
	 */
	private int dnbFtpPort = 21;
	private String dnbFtpUser = null;
	private String dnbFtpPassword = null;
	private boolean dnbFtpSecure = false;

	// DNB MIME mail config
	private String dnbMailHost = "mailhost.corp.example";
	/**
	 * 143 is the standard IMAP port, matching the "imap" provider below; a different provider may
	 * need a different port.
	 */
	private int dnbMailPort = 143;
	private String dnbMailUser = null;
	private String dnbMailPassword = null;
	private String dnbMailProvider = "imap";
	// Interval in seconds
	private int dnbMailPollInterval = 60;

	// DNB File extentions
	private String dnbFileExtNewBatch = ".cma";
	private String dnbFileExtRefreshBatch = ".ref";
	private String dnbFileExtImportBatch = ".ref";

	// Chaperone server proxy url
	private String proxyUrl = "";

	// InstallAnywhere path (fixed path for now)
	private String installAnywherePath = "C:\\Program Files\\Macrovision\\InstallAnywhere 2008 Enterprise";

	// App Folder Locations
	private String saasAppDir = "${catalina.base}/iod/saas/";
	/**
	 * The ${catalina.base} prefix is literal text; Java strings do not expand it, so it stays as
	 * is unless substituted before the path is used.
	 */
	private String saasDir = "${catalina.base}/iod/saas_dir";
	private String i18nDir = "${catalina.base}/iod/i18n_dir";
	private String saasTxPluginsDir = "${catalina.base}/iod/saas_tx_plugins";
	private String mapgenDir = "${catalina.base}/iod/mapgen_dir";
	// PCS Configurations
	private boolean pcsSystemAgent = false;
	/**
	 * Partition counts for source and target, both 20 by default.
	 */
	private int pcsTaskTotalSourcePartitions = 20;
	private int pcsTaskTotalTargetPartitions = 20;
	private boolean pcsTaskReorderGroups = true;
	private String pcsXmlDir = "${catalina.base}/iod/pcs_xml_dir";
	private String atlanticDir = "${catalina.base}/iod/atlantic_model_dir";

	// Data Files Location
	private String dataFilesDir = "${catalina.base}/iod/saas_dir/data";
	private String errorLogsDir = "${catalina.base}/iod/saas_dir/logs";
	private String agentPackagesDir = "${catalina.base}/iod/agent-packages";
	private String agentPackagesTempDir = "${catalina.base}/iod/agent-packages-temp-dir";

	// RESTSwaggerAPI
	private String agentPackageSwagger = "RESTSwaggerGenerator";

	// Organization Migration tasks
	private String orgMigTempDir = "${catalina.base}/iod/org_mig_dir";
	private int orgMigMemBuf = 2048000;

	// Agents that don't need a licence
	private String agentPackagesNoLicenseRequiredCSVList =
			AgentPropertiesConstants.defaultNoLicensePackagesForSaasProperties();

	// Ping timeout for AgentTasRunningCheckTask
	private int agentPingTimeout = 60000;

	// Time elapsed since last agent call after which the
	// agent is disconnected
	// Unit - secs
	private int agentAppActiveTimeCheck = 30;

	// Number of Days after which the agent is said to be no-heartbeat
	private int appNoHeartbeatDays = 14;

	// Number of AppHeartbeat records to be deleted in a single heartbeat check
	private int appHeartbeatDeleteBatch = 50;

	/**
	 * Number of objects handled per batch during org deletion.
	 */
	private int orgDeleteObjectBatch = 100;

	// Number of AgentLogs records to be deleted in a single go.
	private int agentLogDeleteBatch = 1000;

	// Number of batches after which the application folder size need to be checked
	private int agentLogDeleteLimit = 10;

	private String configDir = "${catalina.base}/iod/config_dir";
	private String custAppsDir = "${catalina.base}/iod/customapps_dir";

	// Outbound message version
	private int outboundMsgUrlVersion = 1;

	private int taskPool = 250;
	private int mapgenPool = 25;
	private int deleteSessionDataPool = 10;
	
	/**
	 * Queue size for the delete-session-data work, next to its pool of 10 threads.
	 */
	private int deleteSessionDataQueueSize = 600;

	// Default System Org Id
	private String systemOrgId = "0";
	private String systemOrgPassword = "<system-org-password>";

	// Flag to Enable/Disable the Check for using Inphase to check client paths during upload for Private Cloud 
	private boolean useCurl = false;
	
	// DTM settings
	private String dtmBufferBlockSize = "Auto";
	private String dtmBufferPoolSize = "Auto";
	
	private int repFullCommitInterval = 5000;
	/**
	 * Commit interval for the CDC case, set separately from the full commit interval above.
	 */
	private int repCdcCommitInterval = 999999999;
	
	// Mapgen settings
	private boolean mapgenVerboseLog = false;
	/**
	 * Number of mapgen logs kept, 10 by default.
	 */
	private int mapgenNumLogs = 10;
	
	/**
	 * Use joiner transformation for lookups in SF source.
	 */
	private boolean sfdcLookupUseJoiner = false;
	/**
	 * On by default, unlike sfdcLookupUseJoiner above.
	 */
	private boolean optimizeSourceFields = true;
	
	/**
	 * Indicates if callback feature is enabled in this environment
	 */
	private boolean callbackFeatureFlag = false;

	
	/**
	 * DB related properties
	 */

	// DB driver class
	private String jdbcDriverClass = "com.mysql.jdbc.Driver";

	// Cloud Repo - Callback DB
	private String repoCallbackDbUrl = "jdbc:mysql://127.0.0.1:3306/callbacksvc";
	/**
	 * Default user names and passwords equal the database name.
	 */
	private String repoCallbackDbUsername = "callbacksvc";
	private String repoCallbackDbPassword = "callbacksvc";

	// Cloud Repo - App DB
	private String repoAppDbUrl = "jdbc:mysql://127.0.0.1:3306/iod";
	private String repoAppDbUsername = "iod";
	private String repoAppDbPassword = "iod";

	// Cloud Repo - Scheduler DB
	private String repoSchedulerDbUrl = "jdbc:mysql://127.0.0.1:3306/iod";
	/**
	 * Same URL as the App DB, so the scheduler shares the iod schema but connects with its own
	 * user.
	 */
	private String repoSchedulerDbUsername = "scheduler";
	private String repoSchedulerDbPassword = "scheduler";

	// Cloud Repo - Log DB
	private String repoLogDbUrl = "jdbc:mysql://127.0.0.1:3306/log";
	private String repoLogDbUsername = "log";
	private String repoLogDbPassword = "log";

	// Cloud Repo - AC DB
	private String repoAcDbUrl = "jdbc:mysql://127.0.0.1:3306/ac";
	private String repoAcDbUsername = "ac";
	private String repoAcDbPassword = "ac";

	// Cloud Repo - AD DB
	private String repoAdDbUrl = "jdbc:mysql://127.0.0.1:3306/ad";
	private String repoAdDbUsername = "ad";
	private String repoAdDbPassword = "ad";
	
	// Cloud Repo - MA DB
	private String repoMaDbUrl = "jdbc:mysql://127.0.0.1:3306/ma";
	private String repoMaDbUsername = "ma";
	private String repoMaDbPassword = "ma";

	
	// C3PO DB pool connection settings 
	private int c3p0InitialPoolSize = 1;
	private int c3p0MinPoolSize = 1;
	
	private int c3p0MaxPoolSizeCallback =  5;
	private int c3p0MaxPoolSizeApp =  5;
	private int c3p0MaxPoolSizeLog =  5;
	private int c3p0MaxPoolSizeDq =  5;
	private int c3p0MaxPoolSizeAc =  5;
	/**
	 * AD pools are capped at 2 connections, below the 5 used for the other pools.
	 */
	private int c3p0MaxPoolSizeAd =  2;   			//ArrangementAdapter
	private int c3p0MaxPoolSizeSch =  5;
	private int c3p0MaxPoolSizeMa =  5;
	
	private int c3p0MaxPoolSizeAcApp =  5;  
	private int c3p0MaxPoolSizeAcLog =  5;
	private int c3p0MaxPoolSizeAcDq =  5;
	private int c3p0MaxPoolSizeAcAd =  2;   		//ArrangementAdapter
	
	/**
	 * IdGen pools are sized separately from the main pools of the same database.
	 */
	private int c3p0MaxPoolSizeAppIdGen =  5;
	private int c3p0MaxPoolSizeLogIdGen =  5;
	private int c3p0MaxPoolSizeDqIdGen =  5;
	private int c3p0MaxPoolSizeAdIdGen =  2;   			//ArrangementAdapter
	private int c3p0MaxPoolSizeSchIdGen =  5;
	
	private int c3p0MaxPoolSizeAcAppIdGen =  5;  
	private int c3p0MaxPoolSizeAcLogIdGen =  5;
	private int c3p0MaxPoolSizeAcDqIdGen =  5;
	private int c3p0MaxPoolSizeAcAdIdGen =  2;   	
	
	/**
	 * Retry count and growth step used when the pool needs more connections.
	 */
	private int c3p0AcquireRetryAttmpts = 10;
	private int c3p0AcquireIncrement = 3;
	
	/**
	 * c3p0 takes these in seconds: 3600 s = 1 h between idle tests, 10800 s = 3 h idle before a
	 * connection is dropped, 14400 s = 4 h maximum age.
	 */
	private int c3p0IdleConnTestPeriod = 3600;
	private int c3p0MaxIdleTime = 10800;
	private int c3p0MaxConnAge = 14400;
	private String c3p0AutomaticTestTable = "IOD_C3P0_TEST_TABLE";
	private boolean c3p0TestConnOnCheckin = false;
	/**
	 * 300 s = 5 min before c3p0 reclaims a connection not returned; with the flag below set, c3p0
	 * logs the stack trace of the checkout it reclaims.
	 */
	private int c3p0UnretConnTimeout = 300;
	private boolean c3p0DebugUnretConn = true;
	
	// Hibernate related properties
	private String hibernateDialect = "org.hibernate.dialect.MySQL5Dialect";
	private boolean hibernateShowSql = false;
	private boolean hibernateUseOuterJoin = false;
	/**
	 * With "update", Hibernate alters the schema at startup to match the mappings; it does not
	 * drop tables.
	 */
	private String hibernateHbm2ddlAuto = "update";
	private boolean hibernateGenStats = false;
	private boolean hibernateUseCache2nd = false;

	// Zuora & Co. -- IDE Auth
	private String zuoraEndpointUrl = "https://www.zuora.com/apps/services/a/30.0";
	private String zuoraAdminUsername = null;
	private String zuoraAdminPassword = null;

	// Zuora DBCP Pool Details
	private int zuoraPoolMinIdle = 1;
	/**
	 * Pool sizes keep minIdle ≤ maxIdle ≤ maxActive: 1 ≤ 8 ≤ 16.
	 */
	private int zuoraPoolMaxIdle = 8;
	private int zuoraPoolMaxActive = 16;
	private long zuoraPoolSessionMaxAge = 0;

	// JSAPI Throttling limits
	private int avsTrialPostalTransactions = 10;

	// Local cleanup period for Metadata(TRepoFile) - In seconds
	private int trepoFileRecordExpire = 7*24*60*60;
	
	// Connector Agnostic Component
	private final int sfdcVersion = 31;
	
	/*
	 * External Services Related Props 
	 * 
	 */
	
	//DRS Url
	private String drsServiceUrl = null;
	//DQA Url
	private String dqaServiceUrl = null;
	//DSS Url
	private String dssServiceUrl = null;
	//DMASK Url
	private String dmaskServiceUrl = null;
	//PCS Url
	private String pcsServiceUrl = null;

	// AVS Service Url
	private String avsServiceUrl = null;
	
	// MTT Service Url
	private String mttServiceUrl = null;
	
	/**
	 * null by default; no endpoint is assumed for these services.
	 */
	private String tflowServiceUrl = null;
	
	private String dnbServiceUrl = null;
	
	private String retireServiceUrl = null;
	
	private String purgeServiceUrl = null;
	
	private String reportServiceUrl = null;
	
	private String metricsCallBackUrl = null;
	
	// SIP Service Url
	private String spiUrl = "https://runtime.corp.example/activevos";
	
	// HttpClient Connection timeout and back-off time, retries prop
	private int httpClientTimeout = 600000; //10 min timeout 
	/**
	 * 5000 ms = 5 s back-off, used with the retry count below.
	 */
	private int httpBackOffPeriod = 5000 ; //5 sec
	private int httpRetryAttempts = 5 ;

	//netsuite base url
	private final String netSuiteUrl = "https://webservices.netsuite.com/wsdl/v2010_2_0/netsuite.wsdl";

	//Time(in minutes) after which the system default configurations(FROM DB) should be refreshed.
	private int sysDefCfgCacheRefreshPeriod = 60;

	private boolean enableFeatureSysAgentPkgMgmt = true;

	private int tunnelTimeout = 300000 ; //5mins

	// Default FileStorage we should use
	private String defaultFileStorage = "FILE";
	
	// The chunk size we should use for blob storage
	private int blobFileStorageChunkSize = 131072; //128k default
	
	// The chunking policy should be used
	private String blobFileStorageChunkPolicy = "fixed";
	
	//blackout time window configs..
	private int blackoutWindowConnectionTimeout = 300000 ; //5 minutes
	private int blackoutWindowSocketTimeout = 300000 ; //5 minutes
	
	//for log fetch api call.
	private int logFetchConnectionTimeout = 600000 ; //10mins
	private int logFetchSocketTimeout = 1200000 ; //20mins

	/**
	 * Empty by default.
	 */
	private String cloudUIDevCookieDomain = "";
	
	/**
	 * Off by default.
	 */
	private boolean taskAlreadyRunningCheckInactiveAgent = false;

	// Which structure is used to store DSS Java bean in DB. Defaults to JSON structure
	private boolean repoDssUseJsonModel = true;

	// Holds number of threads used by quartz in thread pool
	private long schedulerQuartzNoOfThreads = 10;
	// Number of milli-seconds to ignore miss-fired executions when service is restored after crash or other outage
	private long schedulerQuartzMisfireThresholdInMillis = 60000;
	
	/**
	 * null by default; no bucket is assumed.
	 */
	private String dwS3StorageBucket = null;
}
