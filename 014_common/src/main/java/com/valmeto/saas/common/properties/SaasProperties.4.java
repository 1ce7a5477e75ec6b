package com.valmeto.saas.common.properties;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import org.apache.log4j.Logger;

public final class SaasProperties {

	private final static Logger LOG = Logger.getLogger(SaasProperties.class);

	/**
	 * Volatile so threads reading settings see an instance swapped in by the reload callback.
	 */
	private volatile static SaasProperties INSTANCE = null;

	private ReloadingProperties reloadingProperties;

	//hystrix properties

	private int hystrixCommandSaasToSchedulerCommandKeyCircuitBreakerErrorThresholdPercentage = 75;

	private boolean hystrixCommandSaasToSchedulerCommandKeyRequestCacheEnabled = false;

	private int hystrixThreadpoolSaasToSchedulerThreadPoolKeyCoreSize = 15;

	private int hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaximumSize = 75;

	private int hystrixThreadpoolSaasToSchedulerThreadPoolKeyMaxQueueSize = 200;

	/**
	 * The rejection threshold is kept below the max queue size (180 < 200), so requests are turned
	 * away before the queue is full.
	 */
	private int hystrixThreadpoolSaasToSchedulerThreadPoolKeyQueueSizeRejectionThreshold = 180;

	private boolean hystrixThreadpoolSaasToSchedulerThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize = true;

	//license resiliency properties
	private boolean licenseResiliencyEnabled = true;

	private boolean hystrixCommandSaasToLicenseCommandKeyExecutionTimeoutEnabled = true;

	private long hystrixCommandSaasToLicenseCommandKeyExecutionIsolationThreadTimeoutInMilliseconds = 40000L;

	private boolean hystrixCommandSaasToLicenseCommandKeyCircuitBreakerEnabled = true;

	private int hystrixCommandSaasToLicenseCommandKeyCircuitBreakerRequestVolumeThreshold = 300;

	private long hystrixCommandSaasToLicenseCommandKeyCircuitBreakerSleepWindowInMilliseconds = 3000L;

	private int hystrixCommandSaasToLicenseCommandKeyCircuitBreakerErrorThresholdPercentage = 75;

	private boolean hystrixCommandSaasToLicenseCommandKeyRequestCacheEnabled = false;

	private int hystrixThreadpoolSaasToLicenseThreadPoolKeyCoreSize = 15;

	private int hystrixThreadpoolSaasToLicenseThreadPoolKeyMaximumSize = 75;

	private int hystrixThreadpoolSaasToLicenseThreadPoolKeyMaxQueueSize = 100;

	/**
	 * Kept below the max queue size in the same way (90 < 100).
	 */
	private int hystrixThreadpoolSaasToLicenseThreadPoolKeyQueueSizeRejectionThreshold = 90;

	private boolean hystrixThreadpoolSaasToLicenseThreadPoolKeyAllowMaximumSizeToDivergeFromCoreSize = true;

	private int serviceTokenConnectTimeout;
	private int serviceTokenSocketTimeout;
	private int serviceTokenConnectReqTimeout;
	private int serviceTokenMaxConnTotal;
	private int serviceTokenMaxConnRoute;

	private boolean frsGuidCacheEnabled = true;

	private int frsGuidCacheMaxSize = 100000;

	private int frsGuidCacheExpireAfterWriteMins = 15;

	private int frsGuidCacheExpireAfterAccessMins = 15;

	/**
	 * The *Default fields start with the same values as their counterparts above.
	 */
	private boolean frsGuidCacheEnabledDefault = true;

	private int frsGuidCacheMaxSizeDefault = 100000;

	private int frsGuidCacheExpireAfterWriteMinsDefault = 15;

	private int frsGuidCacheExpireAfterAccessMinsDefault = 15;

	private boolean enableLegacySFDCConnMetadataAttributes = false;
	private String legacySFDCConnMetadataAttributes;

	private String legacySFDCConnMetadataAttributesDefault = "{\"capabilities\":\"SINGLE_OBJECT_READ,SINGLE_OBJECT_WRITE,MULTI_OBJECT_READ\",\"name\":\"Salesforce\",\"attributes\":[{\"uiLabel\":\"conn_agent_group\",\"labelHelp\":\"conn_agent_group_help\",\"name\":\"agentGroupId\",\"createSelector\":true,\"type\":8,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"conn_subtype_lbl_Salesforce\",\"labelHelp\":\"conn_subtype_lbl_Salesforce_help\",\"name\":\"subType\",\"createSelector\":true,\"type\":8,\"list\":[\"Standard\",\"OAuth\"],\"isMandatory\":\"true\"},{\"uiLabel\":\"username2\",\"maxlength\":100,\"name\":\"username\",\"subTypes\":[\"Standard\"],\"type\":2,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"password2\",\"maxlength\":100,\"name\":\"password\",\"subTypes\":[\"Standard\"],\"type\":32,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"conn_security_token\",\"labelHelp\":\"conn_security_token_help\",\"name\":\"securityToken\",\"subTypes\":[\"Standard\"],\"type\":32,\"list\":[],\"isMandatory\":\"false\"},{\"uiLabel\":\"conn_service_url\",\"maxlength\":255,\"name\":\"serviceUrl\",\"subTypes\":[\"Standard\"],\"type\":2,\"list\":[],\"value\":\"https://login.salesforce.com/services/Soap/u/31.0\",\"isMandatory\":\"true\"},{\"uiLabel\":\"conn_use_proxy\",\"name\":\"USE_PROXY\",\"subTypes\":[\"Standard\"],\"type\":16,\"value\":false,\"isMandatory\":\"true\"},{\"uiLabel\":\"oAuth_service_endPoint\",\"labelHelp\":\"oAuth_service_endPoint_help\",\"maxlength\":100,\"name\":\"serviceEndPoint\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"oAuth_security_token\",\"labelHelp\":\"oAuth_security_token_help\",\"maxlength\":255,\"name\":\"access_token\",\"subTypes\":[\"OAuth\"],\"type\":32,\"list\":[],\"isMandatory\":\"true\"},{\"uiLabel\":\"oAuth_config_name\",\"name\":\"config_name\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"},{\"uiLabel\":\"oAuth_security_token\",\"name\":\"support_refresh\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"},{\"uiLabel\":\"oAuth_refresh_URL\",\"name\":\"refresh_URL\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"},{\"uiLabel\":\"oAuth_refresh_key\",\"name\":\"refresh_key\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"},{\"uiLabel\":\"oAuth_refresh_text\",\"name\":\"refresh_text\",\"subTypes\":[\"OAuth\"],\"type\":7,\"list\":[],\"isMandatory\":\"false\",\"isHidden\":\"true\"}]}";


	private boolean enableAsyncMTTAutodeploy = true;
	private int syncMTTAutoDeployFallbackBatchSize = 50;

	private boolean enableMTTAsyncAutodeployDefault = true;
	private int syncMTTAutoDeployFallbackBatchSizeDefault = 50;

	private boolean isUseOldTemplateCompatibilityCheck = false;

	/**
	 * Held as a string even though the value is numeric.
	 */
	private String maxComputeUnits = "2";

	private String executionTimeout = "2880";

	private boolean enableSaasLogInfoMapgenChanges = true;

	private boolean enableSaasSchemaRefresh = true;

	/**
	 * Reads the current INSTANCE, so call this only after init(). Before that, INSTANCE is null
	 * and this throws NullPointerException.
	 */
	public static boolean isEnableTaskFlowInvokeContext() {
		return INSTANCE.enableTaskFlowInvokeContext;
	}
	private boolean enableTaskFlowInvokeContext = true;

	private boolean saasJobRecoveryEnable = false;

	private int zkSessionTimeoutMillis = 3000;

	private int saasZkMaxReconnect = 3;

	private int saasZkWaitBetweenReconnectMillis = 3000;

	private String saasZkMasterElectionRoot = "/SaasRecovery";

	private boolean saasJobSubmitRecoveryEnable = false;

	private int saasJobSubmitRecoveryLatestEntryThresholdMins = 2;

	private int saasJobSubmitRecoveryEarliestEntryThresholdMins = 30;

	private int saasJobSubmitRecoveryLoopWaitMillis = 30000;

	private int saasJobSubmitRecoveryThreadPoolSize = 25;

	private boolean saasJobDispatchRecoveryEnable = false;

	private int saasJobDispatchRecoveryLatestEntryThresholdMins = 5;

	private int saasJobDispatchRecoveryEarliestEntryThresholdMins = 30;

	private int saasJobDispatchRecoveryLoopWaitMillis = 30000;

	private int saasJobDispatchRecoveryThreadPoolSize = 25;

	/********************************* CDI & CCI ********************************/

	private String  cdiAgentVersion = "";
	private String cciAgentVersion = "";
	private String currentReleaseLabel = "";
	private String mpConnectorUrl = "";
	private String addOnConnectorPageVersion = "v1";
	private boolean appendLogFileDirMCTDtmCommandLine = false;
	private boolean enableMCTRunInParallelFeature = true;
	private boolean enableHyphenSupportInColumnName = true;

	/********************************* MT_AOP ************************************************/
	private boolean enableGroupNameOrderingForMultigroup = true;
	private String mpBaseUrl = "";

	/*Template builder pool size*/
	private int templatebuilder_executor_threadpool_maxsize = 4;

	/**** Credential store feature ***/
	private Set<String> credsStoreUnsupportedAgentTypes = Collections.emptySet();

	private boolean skipCleanupLogentryKafkaMessage = false;

	/*  disable registering the cleanup logentry Kafka consumer */
	private boolean disableCleanupLogentryKafkaRegisterConsumer = false;


	/** To enable cleanup of features on agentgroup delete */
	private boolean enableCleanupOnAgentGroupDelete = false;

	/** To enable aws runtime service integration */
	private boolean enableRuntimeService = false;

	/** Internal pod url of the aws runtime service */
	private String runtimeInternalPodurl = "";

	/* To add feature toggle for proxy support from agent auth */
	private boolean useAgentAuthProxy = true;

	/* OAuth proxy client timeout config */
	private int oauthProxyClientTimeOut = 300000;

	private int maxTaskXMLSearchAttempts = 3;

	/**
	 * Instances are created only by init and the reload callback.
	 */
	private SaasProperties() {
		super();
	}

	/**
	 * Uses the catalina.base system property and no base directory.
	 */
	public static synchronized boolean init() {
		return SaasProperties.init(null, null);
	}

	/**
	 * For example, "/opt/tomcat" becomes "/opt/tomcat/conf/saas.properties" on a '/'-separator
	 * system.
	 */
	private static String getSaasPropertiesPath(String catalinaBase) {
		return catalinaBase + File.separator + "conf" + File.separator + "saas.properties";
	}

	/**
	 * Runs once per JVM: a second call returns false and changes nothing. It returns true even
	 * when loading fails, since errors are only logged and the instance keeps its field defaults.
	 */
	public static synchronized boolean init(final String cataBase, final File baseDir) {

		if (SaasProperties.INSTANCE != null) {
			return false;
		}

		LOG.info("loading saas.properties...");

		// Published before loading, so it exists with default values even if the steps below
		// throw.
		SaasProperties.INSTANCE = new SaasProperties();

		try {

			// An explicit base takes precedence over the container's catalina.base system
			// property. If both are null, string concatenation yields a path starting with "null".
			final String catalinaBase =  (cataBase != null) ? cataBase : System.getProperty("catalina.base");

			final String propertiesPath = getSaasPropertiesPath(catalinaBase);

			// default ttl is 5 seconds
			SaasProperties.INSTANCE.reloadingProperties = new ReloadingProperties(propertiesPath, 5000L, properties -> {
				// Each reload builds a fresh instance and swaps it in with one write to the
				// volatile field. Readers see either the old or the new settings, never a mix. If
				// parsing fails, INSTANCE keeps the previous object.
				try {
					SaasProperties updatedProps = new SaasProperties();
					updatedProps.updateProperties(properties, catalinaBase, baseDir);
					// Carries the reloader over so the new instance keeps the same file watcher
					// and later reloads keep working.
					updatedProps.reloadingProperties = INSTANCE.reloadingProperties;
					INSTANCE = updatedProps;
				} catch (Exception ex) {
					throw new RuntimeException("Unable to update SaasProperties.", ex);
				}
			});

			// The first load fills the instance already published above, not a fresh copy.
			SaasProperties.INSTANCE.updateProperties(SaasProperties.INSTANCE.reloadingProperties.getProperties(), catalinaBase, baseDir);

		} catch (final Exception ex) {
			// The failure is logged, not rethrown, so callers must not rely on the file having
			// been read.
			LOG.warn("error loading saas.properties");
			LOG.warn(ex, ex);
		}

		return true;
	}

}
