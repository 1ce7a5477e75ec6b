/*
 * Holds the platform's configuration defaults as string constants for property key names plus
 * instance fields whose initializers supply fallback values for service endpoints, database and
 * connection-pool settings, mail and file-transfer settings, directories, timeouts and pool sizes.
 * The only shared state is the static volatile INSTANCE reference. The static accessor reads
 * through INSTANCE, so it can only be used once that reference has been set. Instance field
 * initializers run top to bottom, so a field that reads another field gets that field's
 * initialized value only when the other field is declared above it.
 */
package com.valmeto.saas.common.properties;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import org.apache.log4j.Logger;

public final class SaasProperties {
	
	/**
	 * These four key names are public, unlike every other key below, so code outside this class
	 * can read the same property names without repeating the strings.
	 */
	public static final String NFS_CLIENT_CIRCUIT_BREAKER_REQUEST_VOLUME_THRESHOLD = "nfsclient.circuitBreakerRequestVolumeThreshold";
	
	public static final String NFS_CLIENT_CORE_POOL_SIZE = "nfsclient.corePoolSize";
	
	public static final String NFS_CLIENT_MAXIMUM_POOL_SIZE = "nfsclient.maximumPoolSize";
	
	public static final String NFS_CLIENT_MAX_QUEUE_SIZE = "nfsclient.maxQueueSize";

	/**
	 * Private key names such as this one are usable only inside this class, so any lookup by them
	 * has to go through code in this type.
	 */
	private static final String ENABLE_REH_FOR_MTT = "enable.reh.for.mtt";

	private static final String DISABLE_CACHE_LOOKUP_OPTIMIZATION = "disable.cache.lookup.optimization";

	private static final String DISABLE_MULTI_TARGET_OPTIMIZATION = "disable.multi.target.optimization";

	/**
	 * The key text carries a prefix that the constant name lacks, so searching configuration files
	 * for this setting must use the string value, not the constant name.
	 */
	private static final String DISABLE_UPDATE_DEPLOYED_VERSION_ON_IMPORT = "temp_r33.disable.update.template.deployed.version.on.import";

	/**
	 * As with the key above, the string starts with a prefix not reflected in the constant name.
	 */
	private static final String SUPPORT_CCI_PARSER_TARGET_FIELD_EDIT = "temp_r32.support.cci.parser.target.field.edit";

	private static final String ALLOW_CCI_METADATA_EDIT = "allow.cci.metadata.edit";
	private static final String ALLOW_CDIE_METADATA_EDIT = "allow.cdie.metadata.edit";

	private static final String SERVICE_TOKEN_CONNECT_TIMEOUT_PROP_NAME = "service.token.properties.connection.timeout";
	private static final String SERVICE_TOKEN_CONNECT_REQUEST_TIMEOUT_PROP_NAME = "service.token.properties.connection.request.timeout";
	private static final String SERVICE_TOKEN_SOCKET_TIMEOUT_PROP_NAME = "service.token.properties.socket.timeout";
	private static final String SERVICE_TOKEN_MAX_CONNECTION_TOTAL_PROP_NAME = "service.token.properties.max.connection.total";
	private static final String SERVICE_TOKEN_MAX_CONNECTION_PER_ROUTE_PROP_NAME = "service.token.properties.max.connection.per.route";

	/**
	 * Two related keys: the first holds the on/off switch and the second holds a separate
	 * attribute value, so they are read independently.
	 */
	private static final String ENABLE_LEGACY_SFDC_CONNMETADATA_ATTRIBUTES = "enable.legacy.sfdc.connmetadata.attributes";
	private static final String LEGACY_SFDC_CONNMETADATA_ATTRIBUTES = "legacy.sfdc.connmetadata.attributes";

	private static final String SAAS_JOB_RECOVERY_ENABLE = "saas.job.recovery.enable";

	private static final String ZK_SESSION_TIMEOUT_MILLIS_PROP_NAME = "zookeeper.session.timeout.millis";

	private static final String SAAS_ZK_MAX_RECONNECT_PROP_NAME = "saas.zookeeper.max.reconnect";

	private static final String SAAS_ZK_WAIT_BETWEEN_RECONNECT_MILLIS_PROP_NAME = "saas.zookeeper.wait.between.reconnect.millis";

	private static final String SAAS_ZK_MASTER_ELECTION_ROOT_PROP_NAME = "saas.zk.master.election.root";

	private static final String SAAS_JOB_SUBMIT_RECOVERY_ENABLE = "saas.job.submit.recovery.enable";
	/**
	 * The submit-recovery keys come as a set of five (enable, latest and earliest thresholds in
	 * minutes, loop wait in millis, pool size), and the dispatch set below repeats the same
	 * suffixes.
	 */
	private static final String SAAS_JOB_SUBMIT_RECOVERY_LATEST_ENTRY_THRESHOLD_MINS_PROP_NAME = "saas.job.submit.recovery.latest.entry.threshold.mins";
	private static final String SAAS_JOB_SUBMIT_RECOVERY_EARLIEST_ENTRY_THRESHOLD_MINS_PROP_NAME = "saas.job.submit.recovery.earliest.entry.threshold.mins";
	private static final String SAAS_JOB_SUBMIT_RECOVERY_LOOP_WAIT_MILLIS_PROP_NAME = "saas.job.submit.recovery.loop.wait.millis";
	private static final String SAAS_JOB_SUBMIT_RECOVERY_THREAD_POOL_SIZE_NAME = "saas.job.submit.recovery.thread.pool.size";

	/**
	 * Mirrors the submit-recovery keys above one for one, differing only in the dispatch segment
	 * of each key string, so a change to one set usually needs the matching change in the other.
	 */
	private static final String SAAS_JOB_DISPATCH_RECOVERY_ENABLE = "saas.job.dispatch.recovery.enable";
	private static final String SAAS_JOB_DISPATCH_RECOVERY_LATEST_ENTRY_THRESHOLD_MINS_PROP_NAME = "saas.job.dispatch.recovery.latest.entry.threshold.mins";
	private static final String SAAS_JOB_DISPATCH_RECOVERY_EARLIEST_ENTRY_THRESHOLD_MINS_PROP_NAME = "saas.job.dispatch.recovery.earliest.entry.threshold.mins";
	private static final String SAAS_JOB_DISPATCH_RECOVERY_LOOP_WAIT_MILLIS_PROP_NAME = "saas.job.dispatch.recovery.loop.wait.millis";
	private static final String SAAS_JOB_DISPATCH_RECOVERY_THREAD_POOL_SIZE_NAME = "saas.job.dispatch.recovery.thread.pool.size";
    
	private static final String MTASK_DEPLOYMENT_QUEUE_DISABLED = "mtask.deployment.queue.disabled";
	private static final String MTASK_DEPLOYMENT_QUEUE_CAPACITY = "mtask.deployment.queue.capacity";

	private static final String MTASK_DEPLOYMENT_WORKER_POOL_SIZE = "mtask.deployment.worker.pool.size";

	private static final String MTASK_DEPLOYMENT_QUEUE_POLLING_INTERVAL = "mtask.deployment.queue.polling.interval";

	private static final String MTASK_DEPLOYMENT_QUEUE_POLLING_INIT_INTERVAL = "mtask.deployment.queue.polling.init.interval";

	private static final String MTASK_DEPLOYMENT_PROCESSING_BATCH_SIZE = "mtask.deployment.processing.batch.size";

	private static final String MTASK_DEPLOYMENT_STALE_CHECK_INTERVAL = "mtask.deployment.stale.check.interval"; 

	private static final String MTASK_DEPLOYMENT_QUEUE_RETRY_ATTEMPT_INTERVAL = "mtask.deployment.queue.retry.attempt.interval"; 

	// CDI agent binary version to use for on prem deployment
    private static final String CDI_AGENT_VERSION = "saas.cdi.agent.version";

    private static final String CCI_AGENT_VERSION = "saas.cci.agent.version";
    
    // Current IS Release Label
    private static final String CURRENT_RELEASE_LABEL = "current.release.label";
    
    private static final String TEMPLATEBUILDER_EXECUTOR_THREADPOOL_MAXSIZE = "templateBuilder.executor.threadpool.maxsize";

    private static final String CREDS_STORE_UNSUPPORTED_AGENT_TYPES = "creds.store.unsupported.agent.types";

    private static final String CCITYPESYSTEMCACHEDURATIONMINUTES = "ccitypesystem.cache.duration.minutes";

    private static final String CCIYPESYSTEMMAXCACHESIZE = "ccitypesystem.max.cachesize";

    private static final String AGENT_METRICS_RETENTION_PERIOD = "agent.metrics.retention.period";

    private static final String USE_LICENSE_SELECTIONS_FOR_AGENT = "use.license.selections.for.agent";

    private static final String SELECTION_CACHE_DURATION_MINUTES = "selection.cache.duration.minutes";

    private static final String SELECTION_SHOW_PRODUCTS_BY_DISTINGUISHING_DEPENDENCIES = "selection.show.products.by.distinguishing.dependencies";

    private static final String SAAS_ORG_ID_BATCH_SIZE = "saas.org.id.batch.size";

	/**
	 * Dereferences the static INSTANCE, so a call made while INSTANCE is still null throws
	 * NullPointerException. It returns the Properties object held by that instance rather than a
	 * copy, so changes made by a caller are visible to every later caller.
	 */
	public static Properties getRollingUpgradeProperties() {
		return INSTANCE.rollingUpgradeProperties;
	}
	
	/**
	 * Static and shared by every instance; it is set when the class initializes, independent of
	 * INSTANCE.
	 */
	private static final Logger LOG = Logger.getLogger(SaasProperties.class);
	
	/**
	 * Volatile, so a reference written by one thread is seen by other threads that read it
	 * afterward, including callers of getRollingUpgradeProperties. It starts null, so the accessor
	 * above fails until the reference is assigned.
	 */
	private static volatile SaasProperties INSTANCE = null;


	//Identity Service 
	private boolean maMigrationRedirectionCheck = false;
	
	private String idsUrl = "http://localhost:8080/identity-service";
	
	private String tokenBlacklistFileUrl;
	
	private String idsMaUrl = "http://localhost:8080/ma";
	
	private String cloudUIUrl = "http://localhost:8080/cloudUI";
	
	private String diUIUrl = "http://localhost:8080/diUI";
	
	private String shellUIUrl = "http://localhost:8080/shell";
	
	private String frsUrl = "http://localhost:8080/frs/v1";
	
	/**
	 * Seconds by name: 86400 is 24 × 60 × 60, one day.
	 */
	private int frsDocDefaultExpiresByOffsetInSec = 86400;
	
	private String contentRepoUrl = "http://localhost:8080/content-repo";
	
	/**
	 * Defaults to the same endpoint as idsUrl, so until one of them is set separately, both
	 * resolve to the same service.
	 */
	private String nsUrl = "http://localhost:8080/identity-service";
	
	private String licsUrl = "http://localhost:8080/license-service";
	
	private String callbackUrl = "http://localhost:8080/callback-service";
	
	private String newValidatorServiceUrl = "http://localhost:8080/validator-service";

	private String daValidatorServiceUrl = "http://localhost:8080/da-validator-service";
	
	private String saasConnectionHelpUrl = "https://help.example/onlinehelp/IICS/prod";
	
	private String auditlogUrl = "http://localhost:8080/auditlog-service";

	private String autoscalerUrl = "http://localhost:8080/autoscaler-service/internal/api/v1";

	private String bundleSvcUrl = "http://localhost:8080/bundle-service/internal/api/v1";

	private String apiCollectionSvcUrl = "http://localhost:8080/apicollection/internal/api/v1";

	private String structureDiscoverySvcUrl = "http://localhost:8080/structurediscovery-service/internal/api/v1";

	private String jlsUrl = "http://localhost:8080/jls-di";
	
	private String pkgrUrl = "http://localhost:8080/pkgr";
	
	/**
	 * Starts equal to pkgrUrl; the two diverge only if configured differently.
	 */
	private String pkgrStaticUrl = "http://localhost:8080/pkgr";

	private String mftUrl = "http://localhost:8080/mftsaas/internal/api/v1";
	
	private String pkgMgrUrl = "http://localhost:8080/package-manager/podlink/api/v1";

	private String hierarchyserviceUrl = "http://localhost:8080/hierarchyservice";
	
	private String translationserviceUrl = "http://localhost:8080/mapping-translation/internal/api/v1";
	
	private String discaleInternalUrl = "http://localhost:8080";
	
	/**
	 * Internal and external defaults are identical, so a missing override for either leaves both
	 * pointing at the same local endpoint.
	 */
	private String discaleExternalUrl = "http://localhost:8080";
	
	/**
	 * Holds only a context path beginning with a slash, not a full URL like its neighbors. The
	 * ldtm path below has the same form.
	 */
	private String disnextContextUrl = "/disnext/v1";
	
	private  String ldtmSvcContextInternalUrl = "/ldtmservice/internal/api/v1";
	
	private String disScaleExternalPodUrl = "http://localhost:8080";
	
	private String atScaleTuningServiceInternalURL = "https://pod.example:444/mock-service/autotuner/api/v1";
	
	/**
	 * Same default as the internal URL above.
	 */
	private String atScaleTuningServiceExternalURL = "https://pod.example:444/mock-service/autotuner/api/v1";

	//External CCS
	private String ccsserviceUrl = "http://localhost:8080/ccs"; 
	
	private String clusterConfigserviceUrl = "http://localhost:8080/clustermanager/internal/api/v1";
	
	private String clusterConfigserviceExternalUrl = "http://localhost:8080/clustermanager/api/v1";
    
	private String preferenceServiceUrl = "http://localhost:8080/preference-service";
	
	/**
	 * Stored as the text "true" rather than a boolean, so any consumer has to parse it.
	 */
	private String disableLocalFuturaFont = "true";
	
	private String kafkaBootstrapServers = "PLAINTEXT://localhost:9092";

	/**
	 * No logging-client properties exist by default; the field is null until assigned.
	 */
	private Properties loggingClientProperties = null;

	private boolean useLicenseService = true;

	private boolean useNewValidatorService = false;

	private boolean mockPackageManagerService = false;
	
	private boolean usePMSDependencyCache = true;
	
	/**
	 * Final with a fixed value, so it cannot be overridden after construction, unlike the
	 * surrounding defaults.
	 */
	private final String appVersion = "v19";
		
	/**
	 * Locale.US.toLanguageTag() yields the hyphenated tag en-US, while supportedLocales below
	 * writes the same locale as en_US.
	 */
	private String defaultLocale = Locale.US.toLanguageTag();
		
	/**
	 * Starts null, unlike the string arrays below, so code reading it before assignment must
	 * handle null.
	 */
	private Set<Locale> supportedLocalesSet = null;		
  	
	/**
	 * This array and the two that follow start as zero-length arrays, not null, so iterating them
	 * before assignment yields no elements.
	 */
	private String[] whiteListUrlsArr = new String[0];
    
    private String[] trialUserConnectorsArr = new String[0];
	
	private String[] trialUserPackagesArr = new String[0];
	
	/**
	 * Comma-separated list of six entries covering three languages, each given both as a bare
	 * language and with a region.
	 */
	private String supportedLocales = "en,en_US,tr,tr_TR,ja,ja_JP";
		
	private String whiteListUrls = "";
	
	// Channel 	
	private String channelUrl = "http://localhost:16006/channel/tunnel/1.0:saas-channel";

	// Saas
	private String saasUrl = "http://localhost:16006/saas";

	/**
	 * Same default as saasUrl; the internal and public addresses coincide until configured
	 * separately.
	 */
	private String saasInternalUrl = "http://localhost:16006/saas";
		
	private String schedulerUrl = "http://localhost:16006/scheduler/service";

	// Task Flow Validator Url
	private String validatorUrl = "http://localhost:16008/validator/services/ValidatorService";
	
	private String acInternalUrl = "http://localhost:16006/ac";
	
	private String maUrl = "http://localhost:16006/ma";
	
	private String macUrl = "http://localhost:16006/mac";
	
	private String cciUrl = "http://localhost:9991/cci";
	
	private String kmsUrl = "http://localhost:8080/kms-service/internal";

	private String sdPodBaseUrl = "http://localhost:16006";
	
	private String sdEmbeddedServicesCtxNames = "/structurediscovery-service";
	
	private String sdEmbeddedValidationPath = "/atlweb/api/v3.0/validateWidget";

	//	 Mailing Config
	private boolean passwordEncrypt = false;
	private String mailHost = "mailhost.example";
	/**
	 * 25 is the standard SMTP port.
	 */
	private int mailPort = 25;
	private String mailAuthUser = null;
	private String mailAuthPwd = null;
	private String mailFrom = "admin@company.example";
	private String dwEnglishMailingDL = "datawizard@company.example";
	private String dwJapaneseMailingDL = "cloud-jp@company.example";
	
	private String registerUrl = "";

	
	//Dun and Bradstreet
	private String dnbFtpHost = "localhost";
	/**
	 * 21 is the standard FTP control port, and secure mode is off by default.
	 */
	private int dnbFtpPort = 21;
	private String dnbFtpUser = null;
	private String dnbFtpPassword = null;
	private boolean dnbFtpSecure = false;

	private String dnbMailHost = "mailhost.example";
	/**
	 * 143 is the standard IMAP port, matching the "imap" provider default below.
	 */
	private int dnbMailPort = 143;
	private String dnbMailUser = null;
	private String dnbMailPassword = null;
	private String dnbMailProvider = "imap";
	private int dnbMailPollInterval = 60;
	
	private String dnbFileExtNewBatch = ".cma";
	private String dnbFileExtRefreshBatch = ".ref";
	/**
	 * Shares the ".ref" extension with the refresh batch above, so by default a file's extension
	 * alone cannot tell an import batch from a refresh batch.
	 */
	private String dnbFileExtImportBatch = ".ref";
	
	// HTTP Proxy Config
	private String proxyUrl = "";
	
	
	// Location Config
	private String saasAppDir = "${catalina.base}/iod/saas/";
	/**
	 * These directory defaults contain the ${catalina.base} token as literal text; the initializer
	 * does not resolve it.
	 */
	private String saasDir = "${catalina.base}/iod/saas_dir";
	private String i18nDir = "${catalina.base}/iod/i18n_dir";
	private String saasTxPluginsDir = "${catalina.base}/iod/saas_tx_plugins";
	private String mapgenDir = "${catalina.base}/iod/mapgen_dir";
	
	// PCS Config 
	private boolean pcsSystemAgent = false;
	/**
	 * Source and target partition totals both default to 20.
	 */
	private int pcsTaskTotalSourcePartitions = 20;
	private int pcsTaskTotalTargetPartitions = 20;
	private boolean pcsTaskReorderGroups = true;
	private String pcsXmlDir = "${catalina.base}/iod/pcs_xml_dir";
	private String errorLogsDir = "${catalina.base}/iod/saas_dir/logs";
	private String agentInstallersDir = "${catalina.base}/iod/saas/download";
	private String agentPackagesTempDir = "${catalina.base}/iod/agent-packages-temp-dir";
	private String agentPackageSwagger = "RESTSwaggerGenerator";
	private String orgMigTempDir = "${catalina.base}/iod/org_mig_dir";
	private String orgMigSfOrgDup = "000000";
	private int orgMigMemBuf = 2048000;
	/**
	 * Unlike the literal defaults around it, this value comes from a static call on
	 * AgentPropertiesConstants, evaluated each time an instance is constructed.
	 */
	private String agentPackagesNoLicenseRequiredCSVList = AgentPropertiesConstants.defaultNoLicensePackagesForSaasProperties();

	// Agent application periods
	private int agentPingTimeout = 60000;
	private int agentAppActiveTimeCheck = 30;

	// Application heartbeats period limits
	private int appNoHeartbeatDays = 14;
	private int appHeartbeatDeleteBatch = 50;

	// Organizations expired limits
	private int orgDeleteObjectBatch = 100;
	
	//Data Quality 
	private String ruleserviceUrl = "https://dq.pod.example";
	private String merctopcUrl = "https://dq.pod.example";
	
	//Platform agent log delete
	private int agentLogDeleteBatch = 1000;
	private int agentLogDeleteLimit = 10;
	
	// CDI Specific
	private String configDir = "${catalina.base}/iod/config_dir";
	private String custAppsDir = "${catalina.base}/iod/customapps_dir";
	/**
	 * Static, so the value is shared by every instance and is set at class initialization rather
	 * than per construction.
	 */
	private static String diDataPreviewConnectionName = "DI Data Preview";
	private int outboundMsgUrlVersion = 1;
	private int taskPool = 250;
	private int mapgenPool = 25;
	private int deleteSessionDataPool = 10;
	private int deleteSessionDataQueueSize = 600;
	private String systemOrgId = "0";
	private String systemOrgPassword = "<system-org-password>";
	private boolean useCurl = false;
	/**
	 * Both buffer settings are strings so they can hold the keyword "Auto" instead of a number.
	 */
	private String dtmBufferBlockSize = "Auto";
	private String dtmBufferPoolSize = "Auto";
	
	private int repFullCommitInterval = 5000;
	private int repCdcCommitInterval = 999999999;
	
	private boolean mapgenVerboseLog = false;
	private int mapgenNumLogs = 10;
	
	private boolean sfdcLookupUseJoiner = false;
	private boolean optimizeSourceFields = true;	

	
	//DB setting
	private String jdbcDriverClass = "com.mysql.jdbc.Driver";
	
	/**
	 * Each repository (app, log, serverless, ac) has its own URL, username and password triple,
	 * and each URL selects a different schema on the same local MySQL server.
	 */
	private String repoAppDbUrl = "jdbc:mysql://127.0.0.1:3306/iod";
	private String repoAppDbUsername = "iod";
	private String repoAppDbPassword = "iod";
	
	private String repoLogDbUrl = "jdbc:mysql://127.0.0.1:3306/log";
	private String repoLogDbUsername = "log";
	private String repoLogDbPassword = "log";

	private String repoServerlessDbUrl = "jdbc:mysql://127.0.0.1:3306/iodServerless";
	private String repoServerlessDbUsername = "iodServerless";
	private String repoServerlessDbPassword = "iodServerless";

	private String repoAcDbUrl = "jdbc:mysql://127.0.0.1:3306/ac";
	private String repoAcDbUsername = "ac";
	private String repoAcDbPassword = "ac";
	
	// Connection Pool config
	private int c3p0InitialPoolSize = 1;
    private int c3p0MinPoolSize = 1; 
    private int c3p0MaxPoolSizeApp = 5; 
    private int c3p0MaxPoolSizeLog = 5; 
    private int c3p0MaxPoolSizeServerless = 5; 
    private int c3p0MaxPoolSizeDq = 5; 
    private int c3p0MaxPoolSizeAc = 5; 
    private int c3p0MaxPoolSizeAcApp = 5;                             
    private int c3p0MaxPoolSizeAcLog = 5; 
    private int c3p0MaxPoolSizeAcServerless = 5; 
    private int c3p0MaxPoolSizeAcDq = 5; 
    private int c3p0MaxPoolSizeAppIdGen = 5; 
    private int c3p0MaxPoolSizeLogIdGen = 5; 
    private int c3p0MaxPoolSizeServerlessIdGen = 5; 
    private int c3p0MaxPoolSizeDqIdGen = 5; 
    private int c3p0MaxPoolSizeAcAppIdGen = 5;                             
    private int c3p0MaxPoolSizeAcLogIdGen = 5; 
    private int c3p0MaxPoolSizeAcServerlessIdGen = 5; 
    private int c3p0MaxPoolSizeAcDqIdGen = 5; 
    private int c3p0AcquireRetryAttmpts = 10; 
    private int c3p0AcquireIncrement = 3; 
    private int c3p0IdleConnTestPeriod = 3600; 
    private int c3p0MaxIdleTime = 10800; 
    private int c3p0MaxConnAge = 14400; 
    /**
     * Table name for c3p0's automatic connection testing.
     */
    private String c3p0AutomaticTestTable = "IOD_C3P0_TEST_TABLE"; 
    private boolean c3p0TestConnOnCheckin = false;
    private int c3p0UnretConnTimeout = 300; 
    private boolean c3p0DebugUnretConn = true;

    //hibernate settings
    private String hibernateDialect = "org.hibernate.dialect.MySQL5Dialect";
    private boolean hibernateShowSql = false;
    private boolean hibernateUseOuterJoin = false;
    /**
     * With Hibernate's "validate" mode, the schema is checked against the mappings at startup and
     * never altered.
     */
    private String hibernateHbm2ddlAuto = "validate";
    private boolean hibernateGenStats = false;
    private boolean hibernateUseCache2nd = false;
    private boolean hibernateScrollableResults = true;

	//Zuora & Services
	private String zuoraEndpointUrl = "https://www.zuora.com/apps/services/a/30.0";
	private String zuoraAdminUsername = null;
	private String zuoraAdminPassword = null;

	//Zuora Connection 'Pool'
	private int zuoraPoolMinIdle = 1;
	private int zuoraPoolMaxIdle = 8;
	private int zuoraPoolMaxActive = 16;
	private long zuoraPoolSessionMaxAge = 0;
	
	//AVS specific to define trial account no.of Post code transaction
	private int avsTrialPostalTransactions = 10;
	
	//Trepo file record time to expire
	private int trepoFileRecordExpire = 604800;

	// SFDC REST version
	private final int sfdcVersion = 31;
	
	/**
	 * These service URLs default to null rather than a local endpoint, so each has no address
	 * until it is assigned.
	 */
	private String drsServiceUrl = null;
	private String dqaServiceUrl = null;
	private String dssServiceUrl = null;
	private String dmaskServiceUrl = null;
	private String pcsServiceUrl = null;
	private String avsServiceUrl = null;
	private String mttServiceUrl = null;
	private String tflowServiceUrl = null;
	private String dnbServiceUrl = null;
	private String retireServiceUrl = null;
	private String purgeServiceUrl = null;
	private String reportServiceUrl = null;
	private String metricsCallBackUrl = null;
	
	private String spiUrl = "https://spi.example/activevos";
	
	private String agentMgrUrl = null;
	
	private String serverlessAgentImage = null;
	
	private int httpClientTimeout = 600000;
	private int httpBackOffPeriod = 5000;
	/**
	 * The general HTTP client retries up to 5 times with a 5000 back-off period. The CCI-specific
	 * settings below keep the same back-off but allow only 3 attempts.
	 */
	private int httpRetryAttempts = 5;
	
	/**
	 * Final, so this fixed URL cannot be replaced after construction.
	 */
	private final String netSuiteUrl  = "https://webservices.netsuite.com/wsdl/v2010_2_0/netsuite.wsdl";
	
	private int sysDefCfgCacheRefreshPeriod = 60;
	
	private boolean enableFeatureSysAgentPkgMgmt = true ;
	
	private int tunnelTimeout = 300000 ;
	
	private String defaultFileStorage = "FILE";
	
	/**
	 * 131072 is 128 × 1024; with the "fixed" policy below, chunks use this one size.
	 */
	private int blobFileStorageChunkSize = 131072;
	private String blobFileStorageChunkPolicy = "fixed";

	private int blackoutWindowConnectionTimeout = 300000;

	/**
	 * Connection and socket timeouts for blackout windows both equal the 300000 tunnelTimeout
	 * default.
	 */
	private int blackoutWindowSocketTimeout = 300000;
	
	private int logFetchConnectionTimeout = 600000;
	
	/**
	 * The socket timeout for log fetching is twice the connection timeout: 1200000 against 600000.
	 */
	private int logFetchSocketTimeout = 1200000;
	
	private int cciHttpBackOffPeriod = 5000;
	
	private int cciHttpRetryAttempts = 3;

	private String cloudUIDevCookieDomain = "";
	
	private boolean taskAlreadyRunningCheckInactiveAgent = false;
	
	private boolean repoDssUseJsonModel = true;
	
	/**
	 * Thread count and misfire threshold are longs, although both defaults fit in an int.
	 */
	private long schedulerQuartzNoOfThreads = 10; 
	
	/**
	 * Milliseconds by name: 60000 is 60 seconds.
	 */
	private long schedulerQuartzMisfireThresholdInMillis = 60000;
	
	private String dwS3StorageBucket = null;
	
	private String dwS3StorageAccessKeyId = null;
	
	private String dwS3StorageAccessKeySecret = null;

	private boolean allowIcsPings = true;
	
	private String mySupportSiteUrl = null;
	
	private boolean downloadPlatformAgent = false;

	private int agentProxyHttpConnectTimeout = 5000;

	// defaults to the tunnel timeout declared above
	private int agentProxyHttpReadTimeout = tunnelTimeout;

	private int agentProxyHttpMaxConnections = 1024;
}
