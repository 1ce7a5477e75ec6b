/*
 * Holds the server's settings from a saas.properties file under the Tomcat base directory,
 * published as one shared instance through the volatile INSTANCE field. The synchronized init
 * creates that instance with the field defaults and builds a ReloadingProperties for the file
 * path, passing it a callback and the value 5000. It then fills the instance from the loaded
 * properties with updateProperties. On each reload the callback fills a brand-new object and swaps
 * it into INSTANCE, so a reader holding an earlier reference keeps a consistent old snapshot
 * instead of seeing fields change under it.
 */
package com.valmeto.saas.common.properties;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.apache.log4j.Logger;

/*
 * Holds the configuration settings read from saas.properties.
 */
public final class SaasProperties{
    /**
     * Property key names; the field defaults below stay in effect for whatever updateProperties
     * does not overwrite.
     */
    private static final String MOCK_CONNECTOR_GUID = "mock.connector.guid";

    /**
     * The matching mock storage fields declared below have no initializer, so they stay null until
     * updateProperties assigns them.
     */
    private static final String MOCK_CONNECTOR_S3_STORAGE_BUCKET = "mock.connector.s3Storage.bucket";
    private static final String MOCK_CONNECTOR_S3_STORAGE_ACCESS_KEY_ID = "mock.connector.s3Storage.accessKeyId";
    private static final String MOCK_CONNECTOR_S3_STORAGE_ACCESS_KEY_SECRET = "mock.connector.s3Storage.accessKeySecret";
    private static final String MOCK_CONNECTOR_S3_STORAGE_REGION_NAME = "mock.connector.s3Storage.regionName";
    private static final String ENABLE_MYSQL = "mysql.enable";
    /**
     * Key for the channel port range; the channelPortRange array field has no initializer and
     * stays null until set.
     */
    private static final String CHANNEL_PORT_RANGE = "channel.port.range";

    /**
     * Default identifier used until updateProperties assigns another value.
     */
    private String mockConnectorGUID = "38bb4da4-077e-4e17-b88b-6ed3fea0a284";
    private String mockConnectorStorageBucket;
    private String mockConnectorAccessKeyID ;
    private String mockConnectorSecretKeyID ;
    private String mockConnectorRegionName;
    private boolean enableMySQLConnector = true;
    private boolean enableTimezoneFeature = false;
    /**
     * Pairs each of six constants with a fixed identifier string that getGuid returns: five dotted
     * adapter names and one UUID-form string.
     */
    private enum CDC_GUID {
        CDC_GUID_ORACLE("com.infa.adapter.pwx.oraclecdcrealtime"),
        CDC_GUID_MSSQL("com.infa.adapter.pwx.sqlservercdc"),
        CDC_GUID_DB2LUW("com.infa.adapter.pwx.db2luwcdc"),
        CDC_GUID_DB2ZOS("com.infa.adapter.pwx.db2zoscdc"),
        CDC_GUID_DB2IOS("com.infa.adapter.pwx.db2ioscdc"),
        CDC_GUID_ORACLE_CTK("145cfeb8-b5f7-4c83-8892-205310219c6d");

        private final String guid;

        /**
         * Enum constructors are implicitly private, so the set of identifiers is fixed at these
         * six constants.
         */
        private CDC_GUID(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }


    /**
     * Receives the warnings init logs when loading fails.
     */
    private static final Logger LOG = Logger.getLogger(SaasProperties.class);

    /**
     * Volatile so that a replacement assigned by the reload callback, which does not run under
     * init's lock, becomes visible to other threads reading the field; it stays null until the
     * first init.
     */
    private static volatile SaasProperties INSTANCE = null;

    /**
     * threadPoolThrottleLimit is computed from this field at construction: 0.1f * 25 = 2.5, and
     * the int cast truncates that to 2. The computation only works because this field is declared,
     * and so initialized, earlier in the class.
     */
    private int mapgenPool = 25;
    /**
     * Field initializers run in textual order, so this value is already set when
     * agentProxyHttpReadTimeout copies it further down; that read timeout therefore defaults to
     * 300000 as well.
     */
    private int tunnelTimeout = 300000;

    /**
     * One loader is shared by every successive instance: the reload callback copies this reference
     * into each replacement.
     */
    private ReloadingProperties reloadingProperties;


    /**
     * Instances are created only by init and by its reload callback.
     */
    private SaasProperties() {
    }

    /**
     * Passing two nulls makes the catalina.base system property choose the directory, and baseDir
     * reaches updateProperties as null.
     */
    public static synchronized boolean init(){
        return init(null, null);
    }

    /**
     * For example, a base of /srv/tomcat on a Unix system yields /srv/tomcat/conf/saas.properties.
     */
    private static String getSaasPropertiesPath(String catalinaBase) {
        return catalinaBase + File.separator + "conf" + File.separator + "saas.properties";
    }

    /**
     * Loads saas.properties once and registers a reload callback that replaces the singleton
     * INSTANCE with a freshly populated one whenever the file is reloaded.
     *
     * @return false if the properties were already initialized, true otherwise
     */
    public static synchronized boolean init(String cataBase, File baseDir){
        // A repeat call returns false at once, without reading the file or creating a second
        // loader.
        if(INSTANCE != null) {
            return false;
        }
        LOG.info("loading saas.properties...");
        // INSTANCE is assigned before anything can fail, so even when loading throws, callers get
        // an instance holding the field defaults, and later init calls return false.
        INSTANCE = new SaasProperties();
        try {
            // An explicit argument takes precedence over the catalina.base system property.
            String catalinaBase = cataBase != null? cataBase : System.getProperty("catalina.base");
            String propertiesPath = getSaasPropertiesPath(catalinaBase);
            // initializes saas properties
            INSTANCE.reloadingProperties = new ReloadingProperties(propertiesPath, 5000L, properties -> {
                try {
                    // Each reload starts from a fresh object with the class defaults rather than
                    // mutating the live one, so readers never see a half-updated mix.
                    SaasProperties updatedProps = new SaasProperties();
                    updatedProps.updateProperties(properties, catalinaBase, baseDir);
                    // Carries the loader handle forward; without this the new singleton would hold
                    // a null reloadingProperties.
                    updatedProps.reloadingProperties = INSTANCE.reloadingProperties;
                    // The volatile write publishes the fully populated object in one step.
                    INSTANCE = updatedProps;;
                } catch (Exception ex) {
                    // Because the exception is thrown before the assignment above, INSTANCE keeps
                    // the previous object when an update fails.
                    throw new RuntimeException("Unable to update SaasProperties.", ex);
                }
            });
            // update saas properties for the first time
            INSTANCE.updateProperties(INSTANCE.reloadingProperties.getProperties(), catalinaBase, baseDir);
        } catch (Exception ex) {
            // Load errors are logged and not rethrown, so init still reports true and the defaults
            // remain in force.
            LOG.warn("error loading saas.properties");
            LOG.warn(ex, ex);
        }
        return true;
    }

    private String dwS3StorageAccessKeyId = null;
    private String dwS3StorageAccessKeySecret = null;
    private boolean allowIcsPings = true;
    private boolean allowResendAuthenticationEmail = false;
    private String[] objMigTgtEnvUrls = null;
    private String mySupportSiteUrl = null;
    private boolean downloadPlatformAgent = false;

    private int agentProxyHttpConnectTimeout = 5000;
    /**
     * Copies tunnelTimeout, giving a default read timeout of 300000.
     */
    private int agentProxyHttpReadTimeout = tunnelTimeout;
    private int agentProxyHttpMaxConnections = 1024;

    /**
     * The comma-separated string and the array hold the same eight codes by default. They are
     * independent fields, so nothing in this class keeps them in step when one is changed.
     */
    private String apiRegistrationCodes = "ICS_API,DNB360_MSD,DNB360_SAPCRM,DNB360_OSC,DNB360_OCOD,MPLACE_REG,AD_WS_V5,DIGITAL_RIVER";
    private String[] apiRegistrationCodesArr = {"ICS_API","DNB360_MSD","DNB360_SAPCRM","DNB360_OSC","DNB360_OCOD","MPLACE_REG","AD_WS_V5","DIGITAL_RIVER"};

    /**
     * The string keeps the literal ${catalina.base} token; this class does not substitute it.
     */
    private String saasMqBrokerStorePath = "${catalina.base}/jmsdata";
    private String saasMqBrokerPort = "61616";
    /**
     * The port inside this URL repeats saasMqBrokerPort; the two are separate fields with no link
     * between them.
     */
    private String saasMqBrokerUrl = "tcp://localhost:61616";
    private String saasMqBrokerUser = "broker";
    private String saasMqBrokerPassword = "<broker-password>";

    private String marketReviewTeamEmails = null;

    private String dtemplateStorageType = "SAAS";
    private String contentStorageTypeDTemplate = "BLOB";
    private String contentStorageTypeImage = "BLOB";
    private String contentStorageTypeMavTemplate = "BLOB";


    private String designerWebAppContext = "/da";

    // MRS attributes
    private boolean mrsDisabled = true;
    private String mrsRepoName = "ICS";
    private String mrsHost = "localhost";
    private int mrsPort = 9000;

    private String javaKeyStoreDir = "../iod/jks";
    private String javaKeyStoreFileName = "infa_keystore.jks";
    private String javaKeyStorePassword = "changeit";

    /**
     * {0} to {3} are positional placeholders in java.text.MessageFormat style, matching the bundle
     * object id, version, token and pod URL in the query names. The reviewer variant below uses
     * only {0} and {1}.
     */
    private String marketPlaceViewBundleUrl = "https://community.vendor.example/solutions/?bundleObjectId={0}&version={1}&icToken={2}&podUrl={3}";
    private String marketPlaceViewBundleUrlForReviewer = "https://community.vendor.example/solutions/?bundleObjectId={0}&version={1}";
    private String marketPlaceViewBundleUrlForPublisher = "https://community.vendor.example/solutions/publish?bundleObjectId={0}&version={1}&icToken={2}&podUrl={3}";

    private String marketPlaceCloudMallUrl = "https://community.vendor.example/community/marketplace/cloud_mall";

    private String bundleReplicationDumpFolder = "${catalina.base}/iod/bundle_repl_dumps";

    private String brandToken = "icsdefault";

    /**
     * Null defaults here mean no registration code applies until the file supplies one.
     */
    private String defaultEditionRegistrationCode = null;
    private String defaultEditionRegistrationCodeJa = null;

    private boolean datagridAclFilterTmpTableEnabled = true;

    /**
     * A single host:port pair by default; zookeeperBasePath starts at the root node.
     */
    private String zookeeperConnectionString = "localhost:2181";
    private String zookeeperBasePath = "/";
    private String defaultTimeZone = "America/Los_Angeles";
    private String defaultCountry = "US";
    private String defaultAtlasTrialProjectId = "<atlas-trial-project-id>";

    private String sfdcServiceUrl = "https://login.salesforce.com/services/Soap/u/31.0";

    private String newSfdcServiceUrl = "https://login.salesforce.com/services/Soap/u/34.0";

    /**
     * The effective date is kept as a year-month-day string; the Date field below has no
     * initializer and stays null until set.
     */
    private String defaultNewSfdcServiceUrlEffectDate = "2016-02-20";

    private Date newSfdcServiceUrlEffectTime;

    private boolean ffSupportsMultiCharDelimiter = false;

    private boolean callbackQueueDisabled = false;

    /**
     * Units differ across this group: the polling interval and the two callback sizes carry no
     * unit in their names, while the later fields state seconds explicitly.
     */
    private int callbackQueueCapacity = 20;
    private int callbackPollingInterval = 5;
    private int callbackPoolSize = 10;
    private int callbackProcessingBatchSize = 5;
    private int callbackStaleIntervalCheckInSeconds = 50;
    private int callbackRetryAttemptIntervalInSeconds = 50;
    private int callbackHttpSocketTimeoutInSeconds = 30;
    private int callbackHttpConnectionTimeoutInSeconds = 15;
    /**
     * An empty string rather than null, so reading this default needs no null check.
     */
    private String callbackBlacklist = "";

    private String systemConnectorList = "";

    private boolean systemCanGeneratePluginId = false;

    private String systemConnectorDownloadPlatform = "win64";

    private String agentGroupNameDQ = "DQAJobsRuntime";
    private String agentGroupNameDNB = "DNBJobsRuntime";
    private String agentGroupNameCloud = "Informatica Cloud Hosted Agent";
    private String agentGroupNameDW = "DATAWIZARD";
    private String appNameDW = "datawizard";

    /**
     * These log storage settings default to null, except that the Azure blob container defaults to
     * logs.
     */
    private String logS3StorageRegion = null;
    private String logS3StorageBucket = null;
    private String logS3StorageAccessKeyId = null;
    private String logS3StorageAccessKeySecret = null;
    private String logAzureStorageConnectionString = null;
    private String logAzureStorageBlobContainer = "logs";

    private String deployment = null;

    private String discoveryIQUrl = "http://discoveryiq.vendor.example/gcsm/prodsso/login?org_id={0}&user_id={1}&token={2}&pod_url={3}";

    private String agentMetricsPackagesName = "InfaAgentMetrics";
    private boolean checkMetricsBeforeUpgrade = true;
    /**
     * Starts at zero; this class never changes it outside updateProperties.
     */
    private int logConfigTimestampChange = 0;
    /**
     * The default comes from a shared constant in AgentPropertiesConstants, not from a literal
     * here.
     */
    private String dataIntegrationAppVersion = AgentPropertiesConstants.DATA_INTEGRATION_APP_VERSION;

    private String systemMaintenanceUrlSubstring = "maint.vendorcloud.example";
    private String systemMaintenanceInfo = "http://trust.vendorcloud.example/status";

    private boolean killTaskflowOnAgentDisconnect = false;

    /**
     * A threshold of 2000, taken in milliseconds going by the field name.
     */
    private long slowQueryTime = 2000L;
    private boolean testRuntimeConnection = false;

    private boolean showTaskStatusWarning = false;

    private int purgeScriptThreadPoolCoreSize = 2;
    private int purgeScriptThreadPoolSize = 5;
    private int purgeScriptThreadPoolQueueSize = 50;

    private int activityLogBatchPurgeAttempts = 3;

    /**
     * 900 seconds is 15 minutes without throughput.
     */
    private long migImportNoThroughputTimeout = 900L; //in sec
    private int orgMigrationThreadPoolSize = 1;
    private int orgMigrationThreadPoolQueueSize = 10;

    /**
     * Migration state older than 2 days qualifies for purge by default.
     */
    private int orgMigrationStatePurgeCutoffDays = 2;
    private String orgMigErrorOutputFilePath = null;

    /**
     * Audit logs are batched ten times larger than other migration logs: 5000 versus 500.
     */
    private int orgMigAuditLogsBatchSize = 5000;
    private int orgMigLogsBatchSize = 500;
    private int orgMigIicsActivityLogsMaxCountExported = 1000;
    private int orgMigIicsAuditLogsMaxCountExported = 10000;
    private int externalidJobcountQueryBatchsize = 1000;

    private int agentMetricsCollectorThreadPoolSize = 20;
    private int agentMetricsCollectorThreadPoolQueueSize = 4000;

    /* audit logging */
    private boolean saasDisableUserRegistration = false;
    private boolean auditLogDisabled = false;
    // excluded audit log categories
    private Set<String> auditLogExcludedCategories = Collections.emptySet();
    /**
     * Null means no category overwrite is configured.
     */
    private String auditLogCategoryOverwriteProperties = null;

    /* pkgr */
    private Set<String> pkgrEnabledOrgIds = Collections.emptySet();

    private String agentChannelProtocol = "http";

    /**
     * 24 * 60 = 1440, the number of minutes in a day.
     */
    private int agentTokenExpirationPeriod = 24 * 60;

    private boolean licenseExpirationSvcSkipPaidOrgs = true;

    private int agentcorePingCheckMultiplier = 5;

    //DB Agent Audit Log feature toggle
    private boolean enableDbAgentAuditLog = true;

    private String agentAuditFilterFile = "";

    private boolean useDoubleQuoteForLookup = true;

    private boolean disableIdempotentReceiver = false;

    private boolean disableOperationStepPurge = false;
    /**
     * Purge defaults to a batch size of 200, a window of 90 and a cap of 10 errors.
     */
    private int operationStepPurgeBatchSize = 200;
    private int operationStepPurgeTimeWindow = 90;
    private int operationStepPurgeMaxErrcount = 10;

    /**
     * One flag per task type for scheduled runs, and a parallel set for UI runs below; all of them
     * default to true.
     */
    private boolean saasTaskScheduledExecutionPrivilegeEnableAvsCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDmaskCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDnbCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDqaCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDrsCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDssCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableMttCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnablePcsCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck = true;

    private boolean saasTaskIcsUIExecutionPrivilegeEnableAvsCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDnbCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDqaCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDrsCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDssCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableMttCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnablePcsCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck = true;

    private boolean saasTaskEnableScheduleExecutionPrivilegeCheck = true;
    private boolean saasTaskEnableIcsUIExecutionPrivilegeCheck = true;
    /**
     * Defaults to false, unlike the privilege-check flags around it.
     */
    private boolean saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin = false;

    private boolean saasAcEnableScheduledSystemTasksPrivilegeChecking = true;

    //saasTaskMttExecutionPrivilegeEnableMappingCheck - to enable the check when execute the mapping
    private boolean saasTaskMttExecutionPrivilegeEnableMappingCheck = true;

    private int saasLoginAsConnectTimeoutMilliseconds = 10000;
    private int saasLoginAsSocketTimeoutMilliseconds = 30000;
    private int saasLoginAsMaxConnSize = 100;
    private int saasLoginAsConnectionPerRoute = 100;
    private int saasLoginAsSessionIdCacheSize = 2000;
    /**
     * 1680000 ms is 28 minutes.
     */
    private int saasLoginAsSessionIdCacheTimeoutMilliseconds = 1680000;

    //RestTemplate Connection Config, for use/reference for rest call from one services to another
    private int restTemplateMaxConnSize = 2000;
    /**
     * The per-route limit defaults to half of restTemplateMaxConnSize: 1000 of 2000.
     */
    private int restTemplateMaxConnPerRouteSize = 1000;
    private int restTemplateHttpSocketTimeoutInMilliSec = 30000;
    private int restTemplateHttpConnectTimeoutInMilliSec = 10000;
    /**
     * The socket and request-connect timeouts are both 30000 ms, while the connect timeout is
     * 10000 ms.
     */
    private int restTemplateHttpRequestConnectTimeoutInMilliSec = 30000;

    //limit the max concurrent dtm processes for auto scaling
    private int cloudAgentAutoScaleDtmMaxDtmProcesses = -1;

    //guarantee the minimum number agents running
    private int cloudAgentAutoScaleMinimumNumberOfRunningAgents = 1;

    //Default thread pool throttle limit
    private int threadPoolThrottleLimit = (int) (0.1f * mapgenPool);

    //Channel component port number range
    private int[] channelPortRange;

    //Multiple User Session ID feature toggle
    private boolean disableUserIdAuthForCallout = false;

    // --------------------------------------------------------------------------------------------
    // Resilience implementation configuration.
    // --------------------------------------------------------------------------------------------

    // Generic properties.
    private boolean resiliencyEnabled = true;
    /**
     * Defaults to 3 attempts with a 1000 ms backoff between them.
     */
    private int defaultRetryMaxAttempts = 3;
    private long defaultRetryBackoffTimeInMilliseconds = 1000;

    // Fine-grained control over properties for Hystrix-enabled frequently used configurations.
    private boolean frsHystrixCmdDefaultExecutionTimeoutEnabled = true;
    /**
     * 40000 ms is 40 seconds.
     */
    private long frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds = 40000;

    private boolean frsHystrixCmdDefaultCircuitBreakerEnabled = true;
    /**
     * The circuit-breaker defaults are a volume threshold of 300 requests and a 75 percent error
     * threshold.
     */
    private int frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold = 300;
    private long frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds = 3000;
    private int frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage = 75;

    private boolean frsHystrixDefaultRequestContextRequestCacheEnabled = false;

    private int frsHystrixCmdDefaultThreadPoolCoreSize = 10;

    private boolean frsHystrixCmdWriteExecutionTimeoutEnabled = true;
    /**
     * The write group matches the default group in every value except the circuit-breaker sleep
     * window: 5000 ms against 3000 ms.
     */
    private long frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds = 40000;

    private boolean frsHystrixCmdWriteCircuitBreakerEnabled = true;
    private int frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold = 300;
    private long frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds = 5000;
    private int frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage = 75;

    private boolean frsHystrixWriteRequestContextRequestCacheEnabled = false;

    private int frsHystrixCmdWriteThreadPoolCoreSize = 10;
    // --------------------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
}
