package com.valmeto.saas.common.properties;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Final holder of platform settings. Each field's initializer is the default used until the field
 * is assigned.
 */
public final class SaasProperties {

    private static final Logger LOG = Logger.getLogger(SaasProperties.class);

    /**
     * Volatile, so an instance assigned on one thread is visible to the static getters on other
     * threads.
     */
    private static volatile SaasProperties INSTANCE = null;

    private int mapgenPool = 25;
    
    /**
     * Holds the same eight codes, in the same order, as apiRegistrationCodesArr. The two fields
     * are independent, so changing one does not update the other.
     */
    private String apiRegistrationCodes =
        "ICS_API,DNB360_MSD,DNB360_SAPCRM,DNB360_OSC,DNB360_OCOD,MPLACE_REG,AD_WS_V5,DIGITAL_RIVER";
    
    /**
     * Array form of apiRegistrationCodes; it must be edited together with that string.
     */
    private String[] apiRegistrationCodesArr = new String[] {
        "ICS_API", 
        "DNB360_MSD", 
        "DNB360_SAPCRM", 
        "DNB360_OSC", 
        "DNB360_OCOD", 
        "MPLACE_REG",
        "AD_WS_V5",
        "DIGITAL_RIVER"};

    /**
     * The ${catalina.base} placeholder is stored here as literal text, not a resolved path.
     */
    private String saasMqBrokerStorePath = "${catalina.base}/jmsdata";

    private String saasMqBrokerPort = "61616";

    /**
     * The port in this URL matches saasMqBrokerPort but is not derived from it; changing the port
     * alone leaves the URL pointing at 61616.
     */
    private String saasMqBrokerUrl = "tcp://localhost:61616";

    private String saasMqBrokerUser = "broker";

    private String saasMqBrokerPassword = "BROKER_PASSWORD_PLACEHOLDER";

    private String marketReviewTeamEmails = null;

    private String dtemplateStorageType = "SAAS";

    private String contentStorageTypeDTemplate = "BLOB";

    private String contentStorageTypeImage = "BLOB";

    private String contentStorageTypeMavTemplate = "BLOB";

    private String contentStorageTypeDataPreview = "BLOB";

    private String contentStorageTypeAgentFileUpload = "BLOB";

    private String designerWebAppContext = "/da";
    
    private boolean mrsDisabled = true;
    
    private String mrsRepoName = "ICS";
    
    private String mrsHost = "localhost";
    
    private int mrsPort = 9000;

    private String marketPlaceCloudMallUrl =
        "https://marketplace.example/community/marketplace/cloud_mall";

    private String brandToken = "icsdefault";

    private boolean datagridAclFilterTmpTableEnabled = true;

    private String zookeeperConnectionString = "zookeeperSingle:2181";

    private String zookeeperBasePath = "/";

    private String defaultTimeZone = "America/Los_Angeles";

    private String defaultCountry = "US";

    private String sfdcServiceUrl = "https://login.salesforce.com/services/Soap/u/31.0";
    
    private String newSfdcServiceUrl = "https://login.salesforce.com/services/Soap/u/34.0";
    
    /**
     * Text form of the effective date for newSfdcServiceUrl; it is parsed separately from
     * newSfdcServiceUrlEffectTime.
     */
    private String defaultNewSfdcServiceUrlEffectDate = "2016-02-20";
    
    /**
     * Null until assigned; only the string default date above is set at construction.
     */
    private Date newSfdcServiceUrlEffectTime;

    private boolean ffSupportsMultiCharDelimiter = true;

    private String systemConnectorList = "";

    private boolean systemCanGeneratePluginId = false;
    
    private String systemConnectorDownloadPlatform = "win64";

    private String agentGroupNameDQ = "DQAJobsRuntime";

    private String agentGroupNameDNB = "DNBJobsRuntime";

    private String agentGroupNameCloud = "Informatica Cloud Hosted Agent";

    private String agentGroupNameDW = "DATAWIZARD";

    private String appNameDW = "datawizard";

    private String logS3StorageRegion = null;

    private String logS3StorageBucket = null;

    private String logS3StorageAccessKeyId = null;

    private String logS3StorageAccessKeySecret = null;

    private boolean disableS3Log = false;

    private String logAzureStorageConnectionString = null;

    private String logAzureStorageBlobContainer = "logs";

    private String gcpServiceURL = "";

    private String deployment = null;

    /**
     * 30000 ms is 30 seconds.
     */
    private int nfsClientExecutionTimeoutInMilliseconds = 30000;

    /**
     * After the circuit opens, the breaker waits 4 seconds before letting a trial request through.
     */
    private int nfsClientCircuitBreakerSleepWindowInMilliseconds = 4000;

    private int nfsClientCircuitBreakerRequestVolumeThreshold = 3;

    private int nfsClientCorePoolSize = 10;

    /**
     * The maximum pool size is kept at or above the core size of 10.
     */
    private int nfsClientMaximumPoolSize = 15;

    private int nfsClientMaxQueueSize = 100;

    private boolean httpDisableConnState = true;

    /**
     * 300000 ms is 5 minutes.
     */
    private int httpKeepAliveTimeout = 300000;

    /**
     * 360 minutes is 6 hours.
     */
    private int CCITypeSystemCacheDurationMinutes = 360;

    private int CCIypeSystemMaxCacheSize = 400;

    private int agentMetricsRetentionPeriod = 14;

    private boolean useLicenseSelectionsForAgent = true;

    private long selectionCacheDurationMinutes = 5L;

    private boolean selectionShowProductsByDistinguishingDependencies = true;

    private int saasOrgIdBatchSize = 0;

    private boolean isServerlessDevMode = false;

    private String serverlessDevAgentId = "";

    /**
     * Reads through INSTANCE, which starts null, so calling this before INSTANCE is assigned
     * throws NullPointerException.
     */
    public static int getCCITypeSystemCacheDurationMinutes() {
        return INSTANCE.CCITypeSystemCacheDurationMinutes;
    }

    /**
     * Same precondition as the getter above: INSTANCE must already be assigned.
     */
    public static int getCCIypeSystemMaxCacheSize() {
        return INSTANCE.CCIypeSystemMaxCacheSize;
    }

    /**
     * Each constant carries its lower-case name, the config key for its log blob container, a
     * default container and an agent package name. An empty string means that value is not set for
     * this type: AWS has no default container, and AZURE has no config key.
     */
    public enum DEPLOYMENT_TYPE {
        AWS("aws", "log.s3Storage.bucket", "", "CloudAgentAWS"),
        AZURE("azure", "", "logs", "CloudAgentAzure"),
		GCP("gcp", "log.gcpStorage.blob.container", "logs", "CloudAgentGCP");

        private final String name;
        private final String blobContainerConfig;
        private final String defaultBlobContainer;
        private final String agentPackageName;
        
        /**
         * Holder class so the set is built only when getCloudAgentPackages is first called, after
         * every enum constant exists. Each new DEPLOYMENT_TYPE constant must also be added here,
         * or its package name is missing from the set.
         */
        private static class CloudAgentPackages {
        	private static final Set<String> packages;
        	static {
        		Set<String> tmp = new HashSet<>();
        		tmp.add(DEPLOYMENT_TYPE.AWS.agentPackageName);
        		tmp.add(DEPLOYMENT_TYPE.AZURE.agentPackageName);
        		tmp.add(DEPLOYMENT_TYPE.GCP.agentPackageName);
        		// Callers get a read-only view, so add or remove on the returned set throws
        		// UnsupportedOperationException.
        		packages = Collections.unmodifiableSet(tmp);
        	}
        }

        DEPLOYMENT_TYPE(final String name, final String blobContainerConfig, final String defaultBlobContainer,
                final String agentPackageName) {
            this.name = name;
            this.blobContainerConfig = blobContainerConfig;
            this.defaultBlobContainer = defaultBlobContainer;
            this.agentPackageName = agentPackageName;
        }

        public String getName() {
            return this.name;
        }
        public String getBlobContainerConfig() {
            return blobContainerConfig;
        }
        public String getDefaultBlobContainer() {
            return defaultBlobContainer;
        }
        public String getAgentPackageName() {
            return agentPackageName;
        }
        public static Set<String> getCloudAgentPackages() {
        	return CloudAgentPackages.packages;
        }
        /**
         * Lists all four fields of the constant, for logging.
         */
        @Override
        public String toString() {
            return new StringBuilder()
                    .append("name = ").append(name)
                    .append(", blobContainerConfig = ").append(getBlobContainerConfig())
                    .append(", defaultBlobContainer = ").append(getDefaultBlobContainer())
                    .append(", agentPackageName = ").append(getAgentPackageName())
                    .toString();
        }
    }

    /**
     * Always returns a package name, because getDeploymentType falls back to AWS rather than
     * returning null.
     */
    public static String getAgentPackageName(String deployment) {
        DEPLOYMENT_TYPE deploymentType = getDeploymentType(deployment);
        return deploymentType.getAgentPackageName();
    }
    
    public static String getAgentPackageName() {
        return getAgentPackageName(getDeployment());
    }
    
    public static DEPLOYMENT_TYPE getDefaultDeploymentType() {
    	return DEPLOYMENT_TYPE.AWS;
    }

    /**
     * Never throws for bad input. A null or empty name yields the default (AWS). Matching ignores
     * case, so "azure" yields AZURE. An unknown name makes valueOf throw, which is logged and also
     * yields AWS. A caller therefore cannot tell a typo from an explicit AWS.
     */
    public static DEPLOYMENT_TYPE getDeploymentType(String deployment) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("deployment type = " + deployment);
        }
        try {
        	// Checked before toUpperCase so that null never reaches the dereference; empty is
        	// treated the same as null.
        	if (StringUtils.isNotEmpty(deployment)) {        
	            return DEPLOYMENT_TYPE.valueOf(deployment.toUpperCase());
        	}
        	else {
        		return getDefaultDeploymentType();
        	}
        } catch (Exception e) {
            LOG.error("incorrect deployment type passed. returning AWS as the default package");
            return getDefaultDeploymentType();
        }
    }
    
    private String discoveryIQUrl =
        "http://discovery.example/gcsm/prodsso/login?org_id={0}&user_id={1}&token={2}&pod_url={3}";

    private String agentMetricsPackagesName = "InfaAgentMetrics";
    
    private boolean checkMetricsBeforeUpgrade = true;
    
    // Agent Configuration properties
    private int logConfigTimestampChange = 0;

    private String dataIntegrationAppVersion = AgentPropertiesConstants.DATA_INTEGRATION_APP_VERSION;
    
    //If we are waiting for the agent to acknowledge on a restart command and the agent goes offline then 
    // we kill the task
    private boolean killTaskflowOnAgentDisconnect = false;
    
    private long slowQueryTime = 2000;
    
    private boolean enableTxLicenseChecks = true;
    
    // Property to enable/disable runtime test connection
    private boolean testRuntimeConnection = false;
    
    /**
     * Null until assigned.
     */
    private ReloadingProperties reloadingProperties;
    
    private boolean showTaskStatusWarning = false;
    
    private boolean queryEndpointDetailsEnabled = false;
    
    private int purgeScriptThreadPoolCoreSize = 2;

    /**
     * The maximum pool size is kept at or above the core size of 2.
     */
    private int purgeScriptThreadPoolSize = 5;

    private int purgeScriptThreadPoolQueueSize = 50;
    
    private int activityLogBatchPurgeAttempts = 3;
    
    private long migImportNoThroughputTimeout = 900L;
    
    private int orgMigrationThreadPoolSize = 1;

    private int orgMigrationThreadPoolQueueSize = 10;

    private int orgMigrationBulkUpdateSize = 20;

    private int orgMigrationStatePurgeCutoffDays = 2;

    private String orgMigErrorOutputFilePath = null;

    private int orgMigAuditLogsBatchSize = 5000;

    private int orgMigLogsBatchSize = 500;

    private int orgMigFrsCacheSize = 500000;

    private int orgMigFrsExpiryMinutes = 10;

    private int orgMigIicsActivityLogsMaxCountExported = 1000;

    private int orgMigIicsAuditLogsMaxCountExported = 10000;

    private int orgMigrationBundleBatchSize = 1;

    private int orgMigrationBundleNumberOfRetries = 5;
    
    private int externalidJobcountQueryBatchsize = 1000;
    private int agentMetricsCollectorThreadPoolSize = 20;
    private int agentMetricsCollectorThreadPoolQueueSize = 4000;

    private boolean saasDisableUserRegistration = false;
    
    private boolean auditLogDisabled = false;
    
    /**
     * Collections.emptySet() cannot be modified, so adding to it throws
     * UnsupportedOperationException. The field must be replaced with a new set instead.
     */
    private Set<String> auditLogExcludedCategories = Collections.emptySet();

    private String auditLogCategoryOverwriteProperties = null;
    
    /**
     * Immutable empty default, like auditLogExcludedCategories: the set must be replaced, not
     * added to.
     */
    private Set<String> pkgrEnabledOrgIds = Collections.emptySet();
    
    private String agentChannelProtocol = "http";
    
    private int agentTokenExpirationPeriod = 1440;
    
    // Whether to skip paid organizations when running the license expiration service
    private boolean licenseExpirationSvcSkipPaidOrgs = true;
    
    private int agentcorePingCheckMultiplier = 5;

    private boolean enableDbAgentAuditLog = true;
    
    private String agentAuditFilterFile = "";
   
    private int agentExpirationGracePeriodDays = 2;
    
    // Controls whether double quotes (default) or single quotes are generated in backend XML
    private boolean useDoubleQuoteForLookup = true;

    // ICS executor service property for MTT, disabled by default.
    private boolean enableREHForMTT = false;
    
    private boolean disableCacheLookupOptimization = false;
    
    private boolean disableMultiTargetOptimization = false;
    
    // Disables updating the deployed version of a mapping after importing a mapping package
    private boolean disableUpdateDeployedVersionOnImport = false;
    
    private boolean supportCCIParserTargetFieldEdit = true;
    
    private boolean allowCCIMetadataEdit = true;
    
    private boolean allowCDIEMetadataEdit = false;

    // Dynamic Task Flow Related Properties
    private long saasChannelRetryBackoffTime = 5000;
    private int saasChannelRetryCount = 12;
    private long saasTaskHttpClientTimeout = 60000;

    // Dynamic Task Flow No Channel Related Properties
    private long saasNoChannelRetryBackoffTime = 5000;
    private int saasNoChannelRetryCount = 24;

    // Mock Connector Related Properties
    private static final String MOCK_CONNECTOR_GUID = "mock.connector.guid";
    /**
     * Property keys used to look up the mock connector values, not the values themselves.
     */
    private static final String ENABLE_MYSQL = "mysql.enable";
    private static final String CHANNEL_PORT_RANGE = "channel.port.range";
    private String mockConnectorGUID = "38bb4da4-077e-4e17-b88b-6ed3fea0a284";
    private boolean enableMySQLConnector = true;
    private boolean enableTimezoneFeature = true;
    /**
     * 30000 ms is 30 seconds.
     */
    private long gracefulShutdownWaitTime = 30000;
    private boolean mtaskDeploymentQueueDisabled = false;
    private int mtaskDeploymentQueuePollingInterval = 5;
    private int mtaskDeploymentQueuePollingInitInterval = 30;
    private int mtaskDeploymentQueueCapacity = 20;
    private int mtaskDeploymentWorkerPoolSize = 10;
    private int mtaskDeploymentProcessingBatchSize = 5;
    private int mtaskDeploymentStaleCheckInterval = 30;
    private int mtaskDeploymentRetryAttemptInterval = 10;
    private boolean gracefulShutdownCleanupMonitor = false;
    private int gracefulShutdownMonitorCleanupPagesize = 25;

    /**
     * Maps each CDC connector to its fixed GUID.
     */
    private enum CDC_GUID {
        //CDC Oracle connector
        CDC_GUID_ORACLE_CTK("145cfeb8-b5f7-4c83-8892-205310219c6d");

        private final String guid;

        CDC_GUID(final String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }
    

    // Scheduled execution privilege checks per service code
    private boolean saasTaskScheduledExecutionPrivilegeEnableAvsCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDmaskCheck =true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDnbCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDqaCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDrsCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableDssCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableMttCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnablePcsCheck = true;
    private boolean saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck = true;

    // Privilege checks per service code while running a task from the ICS UI
    private boolean saasTaskIcsUIExecutionPrivilegeEnableAvsCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDnbCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDqaCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDrsCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableDssCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableMttCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnablePcsCheck = true;
    private boolean saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck = true;

    // Split permission for scheduling and running ICS 
    private boolean saasTaskEnableScheduleExecutionPrivilegeCheck = true;
    private boolean saasTaskEnableIcsUIExecutionPrivilegeCheck = true;

    // Permission will be treated as enable if property is false, when ExecuteAs 
    // is empty or null
    private boolean saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin = false;

    // Enable / disable permission checks for scheduled system tasks
    private boolean saasAcEnableScheduledSystemTasksPrivilegeChecking = true;

    // Enable checking of MTT task executed against invalid mapping based on 
    //  DTemplate existence
    private boolean saasTaskMttExecutionPrivilegeEnableMappingCheck = true;

    // Login-as HTTP connection and session cache config
    private int saasLoginAsConnectTimeoutMilliseconds = 10000;
    private int saasLoginAsSocketTimeoutMilliseconds = 30000;    
    private int saasLoginAsMaxConnSize = 100;	
    private int saasLoginAsConnectionPerRoute = 100;  
    private int saasLoginAsSessionIdCacheSize = 2000;  
    /**
     * 1680000 ms is 28 minutes.
     */
    private int saasLoginAsSessionIdCacheTimeoutMilliseconds = 1680000;

    // restTemplate HttpConn config
    private int restTemplateMaxConnSize = 2000; 
    private int restTemplateMaxConnPerRouteSize = 1000; 
    private int restTemplateHttpSockerTimeoutInMilliSec = 30000; 
    private int restTemplateHttpConnectTimeoutInMilliSec = 10000;   
    private int restTemplateHttpRequestConnectTimeoutInMilliSec = 30000; 

    // KMS HttpConn config
    private int kmsHttpMaxConnSize = 1000; 
    private int kmsHttpMaxConnPerRouteSize = 500; 
    /**
     * 300000 ms is 5 minutes, ten times the rest template socket timeout.
     */
    private int kmsHttpSocketTimeoutInMilliSec = 300000; 
    private int kmsHttpConnectTimeoutInMilliSec = 30000;   
    private int kmsHttpRequestConnectTimeoutInMilliSec = 30000; 

    // Channel to IDS HttpConn config
    private int channelToIdsHttpMaxConnSize = 120; 
    private int channelToIdsHttpMaxConnPerRouteSize = 60; 
    private int channelToIdsHttpSocketTimeoutInMilliSec = 30000; 
    private int channelToIdsHttpConnectionTimeoutInMilliSec = 30000; 
    private long channelToIdsHttpConnectionManagerTimeoutInMilliSec = 30000; 

    // Channel to Saas HttpConn config
    private int channelToSaasHttpMaxConnSize = 120;
    private int channelToSaasHttpMaxConnPerRouteSize = 60;
    private int channelToSaasHttpSocketTimeoutInMilliSec = 30000;
    private int channelToSaasHttpConnectionTimeoutInMilliSec = 30000;
    private long channelToSaasHttpConnectionManagerTimeoutInMilliSec = 30000; 
    
    private int maxOpenTunnels = 10000;


    // Serverless properties
    private int cloudAgentAutoScaleDtmMaxDtmProcesses = -1;
    private String serverlessInfaDmzAccountNumber;
    private String serverlessMaxComputeUnits  = "2";
    private String serverlessExecutionTimeout = "2880";
    private String serverlessLogScriptDir     = "/data2/home/cldagnt/serverless";
    
    // Serverless compute unit options for CDI
    private String serverlessCdiRunScuOptions = "1,2,4,16";
    /**
     * Starts empty. A LinkedHashSet keeps insertion order, so options parsed from "1,2,4,16" would
     * keep that order.
     */
    private Set<String> serverlessCDISCUOptions = new LinkedHashSet<>();
    /**
     * The default of 1 is the first value in serverlessCdiRunScuOptions.
     */
    private int serverlessCdiRunScuDefault    = 1;

    // Serverless compute unit options for CDI-E
    private String serverlessCdieRunScuOptions = "4,8,12,16,20,24,28,32,36,40";
    /**
     * Starts empty and keeps insertion order, like serverlessCDISCUOptions.
     */
    private Set<String> serverlessCDIESCUOptions = new LinkedHashSet<>();
    /**
     * The default of 4 is the first value in serverlessCdieRunScuOptions.
     */
    private int serverlessCdieRunScuDefault    = 4;
    private String serverlessAgentImageUpgradeApplicationTypes = "CDI,CDI-E";
    
    // Variable to enable the serverless CDI run option
    private String serverlessCdiExternalApplications = "";
    // Property to enable CDI-E(Enterprise Edition) for Serverless run option
    private String serverlessCdieExternalApplications = "";
    
    // Job pool throttling
    private int jobPoolThrottleLimit     = 10;  
    private int jobPoolThrottleTimeoutMs = 60000;    
    private boolean throttleParallelMapgenForSameTask   = false;
    
    //For autoscale
    private int cloudAgentAutoScaleMinimumNumberOfRunningAgents = 1;
    
    /**
     * Computed once, when the instance is created, from the default mapgenPool: 0.1 × 25 = 2.5,
     * truncated to 2. This works only because mapgenPool is declared earlier. If it were declared
     * below this line, it would still read 0 here and this limit would become 0. Later changes to
     * mapgenPool do not recompute this value.
     */
    private int threadPoolThrottleLimit = (int) (0.1f  * mapgenPool);
    
    //SAAS Channel port range
    private int[] channelPortRange;
    
    private boolean disableUserIdAuthForCallout = false;
    private boolean disableIdempotentReceiver = false;

    // Operation step purge Properties
    private boolean disableOperationStepPurge = false;
    private int operationStepPurgeBatchSize = 200;
    private int operationStepPurgeTimeWindow = 90;
    private int operationStepPurgeMaxErrcount = 10;
    private int operationStepPurgeManagerSchedInterval = 55;

    // Resiliency
    private boolean resiliencyEnabled = true;

    // Retry
    private int defaultRetryMaxAttempts = 3;
    private long defaultRetryBackoffTimeInMilliseconds = 1000L;

    // TimeLimiter
    private boolean frsHystrixCmdDefaultExecutionTimeoutEnabled = true;
    /**
     * 40000 ms is 40 seconds, four times the rest template read timeout of 10000 ms.
     */
    private long frsHystrixCmdDefaultExecutionIsolationThreadTimeoutInMilliseconds = 40000L;

    // CircuitBreaker
    private boolean frsHystrixCmdDefaultCircuitBreakerEnabled = true;
    /**
     * The circuit can open only after at least 300 requests in the rolling window, and then only
     * if at least 75% of them failed.
     */
    private int frsHystrixCmdDefaultCircuitBreakerRequestVolumeThreshold = 300;
    private long frsHystrixCmdDefaultCircuitBreakerSleepWindowInMilliseconds = 3000;
    private int frsHystrixCmdDefaultCircuitBreakerErrorThresholdPercentage = 75;

    // Bulk-heading
    private boolean frsHystrixDefaultRequestContextRequestCacheEnabled = false;

    // ThreadPool
    private int frsHystrixCmdDefaultThreadPoolCoreSize = 10;
    private int frsHystrixCmdDefaultThreadpoolMaximumSize = 50;
    private int frsHystrixCmdDefaultThreadpoolMaxQueueSize = 100;
    /**
     * Hystrix rejects new work once 90 tasks are queued, before the queue's fixed capacity of 100
     * is reached. Unlike the capacity, this threshold can be lowered without recreating the queue.
     */
    private int frsHystrixCmdDefaultThreadpoolQueueSizeRejectionThreshold = 90;
    /**
     * Must stay true for the maximum size of 50 to apply; when false, Hystrix uses only the core
     * size of 10.
     */
    private boolean frsHystrixCmdDefaultThreadpoolAllowMaximumSizeToDivergeFromCoreSize = true;


    // TimeLimiter
    private boolean frsHystrixCmdWriteExecutionTimeoutEnabled = true;
    private long frsHystrixCmdWriteExecutionIsolationThreadTimeoutInMilliseconds = 40000L;
    // CircuitBreaker
    private boolean frsHystrixCmdWriteCircuitBreakerEnabled = true;
    private int frsHystrixCmdWriteCircuitBreakerRequestVolumeThreshold = 300;
    /**
     * Write commands wait 5000 ms before probing an open circuit, versus 3000 ms for the default
     * command.
     */
    private long frsHystrixCmdWriteCircuitBreakerSleepWindowInMilliseconds = 5000;
    private int frsHystrixCmdWriteCircuitBreakerErrorThresholdPercentage = 75;
    // Bulk-heading
    private boolean frsHystrixWriteRequestContextRequestCacheEnabled = false;
    // ThreadPool
    private int frsHystrixCmdWriteThreadPoolCoreSize = 10;
    private int frsHystrixCmdWriteThreadpoolMaximumSize = 50;
    private int frsHystrixCmdWriteThreadpoolMaxQueueSize = 100;
    /**
     * Rejection starts at 90 queued tasks, below the capacity of 100, as for the default command.
     */
    private int frsHystrixCmdWriteThreadpoolQueueSizeRejectionThreshold = 90;
    /**
     * Must stay true for the maximum size of 50 to take effect over the core size of 10.
     */
    private boolean frsHystrixCmdWriteThreadpoolAllowMaximumSizeToDivergeFromCoreSize = true;

    // Timeout based
    private int frsRestTemplateDefaultSocketReadTimeoutInMilliseconds = 10000;
    private int frsRestTemplateDefaultConnectionTimeoutInMilliseconds = 8000;
    private int frsRestTemplateDefaultConnectionRequestTimeoutInMilliseconds = 8000;
    // FRS touch artifacts limits
    private int frsTouchArtifactsMaxConcurrency = 2;
    private int frsTouchArtifactsMaxBatchSize = 25;

    // Number of pooled connections allowed from SAAS to SCHEDULER.
    private int schedulerHttpConnectionPoolSize = 20;

    // SAAS to Scheduler resiliency
    private boolean schedulerResiliencyEnabled = true;
    private boolean schedulerResiliencyForScheduleEnabled = true;
    private boolean schedulerResiliencyForJobEnabled = false;
    private boolean schedulerResiliencyForBlackoutEnabled = false;

    private int schedulerRetryMaxAttempts = 2;
    /**
     * With 2 attempts and a 1 ms backoff, a failed call is retried almost immediately.
     */
    private long schedulerRetryBackoffTimeInMilliseconds = 1L;

    // SAAS to Scheduler Hystrix command properties
    private boolean hystrixCommandSaasToSchedulerCommandKeyExecutionTimeoutEnabled = true;
    private long hystrixCommandSaasToSchedulerCommandKeyExecutionIsolationThreadTimeoutInMilliseconds = 40000;
    private boolean hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerEnabled = true;
    /**
     * Compared with FRS commands, the scheduler circuit needs only 200 requests in the window
     * before it can open.
     */
    private int hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerRequestVolumeThreshold  = 200;
    private long hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerSleepWindowInMilliseconds = 3000L;

}
