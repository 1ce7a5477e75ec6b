package com.valmeto.saas.common.properties;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Static facade over one shared instance. All configuration values are read through static
 * getters, so callers never hold a reference to the object.
 */
public final class SaasProperties {
    /**
     * Every getter that reads a field dereferences INSTANCE without a null check. Calling one of
     * them while INSTANCE is still null throws a NullPointerException. Volatile makes a newly
     * assigned instance visible to other threads at once, without extra locking in the getters.
     */
    private static volatile SaasProperties INSTANCE = null;

    /**
     * Defaults to false, so dev mode stays off unless it is set explicitly.
     */
    private boolean isServerlessDevMode = false;

    /**
     * Reads from INSTANCE, so it needs the same prior initialization as the other getters. The
     * returned Date is the object stored in the instance.
     */
    public static Date getNewSalesforceUrlEffectTime() {
        return INSTANCE.newSfdcServiceUrlEffectTime;
    }

    public static int getSalesforceVersion() {
        // Fixed value that never reads INSTANCE, so it works even before INSTANCE is assigned.
        return 31;
    }


	/**
	 * @return the service URL
	 * of
	 * Replication Service
	 */
	public static String getReplicationServiceUrl() {
		return INSTANCE.drsServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * DQA Service
	 */
	public static String getPlanServiceUrl() {
		return INSTANCE.dqaServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * DSS Service
	 */
	public static String getDSSServiceUrl() {
		return INSTANCE.dssServiceUrl;
	}


	/**
	 * @return the service URL
	 * of
	 * DMASK Service
	 */
	public static String getDMASKServiceUrl() {
		return INSTANCE.dmaskServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * PCS Service
	 */
	public static String getPCSServiceUrl() {
		return INSTANCE.pcsServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * AVS Service
	 */
	public static String getAVSServiceUrl() {
		return INSTANCE.avsServiceUrl;
	}


	/**
	 * @return the service URL
	 * of
	 * MTT Service
	 */
	public static String getMTTServiceUrl() {
		return INSTANCE.mttServiceUrl;
	}


	/**
	 * @return the service URL
	 * of
	 * Workflow Service
	 */
	public static String getWorkflowServiceUrl() {
		return INSTANCE.tflowServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * SPI Service
	 */
	public static String getSpiUrl() {
		return INSTANCE.spiUrl;
	}

    /**
     * @return the service URL
     * of
     * Retire Service
     */
    public static String getRetireServiceUrl() {
        return INSTANCE.retireServiceUrl;
    }

	/**
	 * @return the service URL
	 * of
	 * Purge Service
	 */
	public static String getPurgeServiceUrl() {
		return INSTANCE.purgeServiceUrl;
	}

	/**
	 * @return the service URL
	 * of
	 * Report service
	 */
	public static String getReportServiceUrl() {
		return INSTANCE.reportServiceUrl;
	}

	/**
	 * @return the callback URL
	 * of
	 * Cloud Metrics
	 */
	public static String getMetricsCallBackUrl() {
		return INSTANCE.metricsCallBackUrl;
	}
	
	/**
	 * @return the time out
	 * of
	 * Http client
	 */	
	public static int getHttpClientTimeout() {
		return INSTANCE.httpClientTimeout;
	}
	
	/**
	 * @return the number of max retry attempts
	 * of
	 * Http client
	 */	
	public static int getHttpClientMaxRetryAttempts() {
		return INSTANCE.httpRetryAttempts;
	}
	
	/**
	 * @return the backoff period
	 * of
	 * Http client
	 */	
	public static int getHttpClientBackOffPeriod() {
		return INSTANCE.httpBackOffPeriod;
	}

	/**
	 * @return the service URL
	 * of
	 * DNB Service
	 */
	public static String getDNBServiceUrl() {
        return INSTANCE.dnbServiceUrl;
	}

	/**
	 *
	 * @return the NetSuite WSDL URL.
	 */
	public static String getNetSuiteUrl() {
	    // Fixed WSDL location that does not depend on INSTANCE. Changing it affects every caller
	    // with no configuration override.
	    return "https://webservices.netsuite.com/wsdl/v2010_2_0/netsuite.wsdl";
	}

	/**
	 *
	 * @return the store path for the MQ broker
	 */
	public static String getSaasMqBrokerStorePath() {
        return INSTANCE.saasMqBrokerStorePath;
    }
	
	/**
	 *
	 * @return the MQ broker port
	 */
	public static String getSaasMqBrokerPort() {
        return INSTANCE.saasMqBrokerPort;
    }

    /**
     * @return the URL of the MQ Broker
     */
    public static String getSaasMqBrokerUrl() {
        return INSTANCE.saasMqBrokerUrl;
    }

    public static String getAgentManagerServiceUrl() {
        return INSTANCE.agentMgrUrl;
    }

    public static String getServerlessAgentImage() {
        return INSTANCE.serverlessAgentImage;
    }

    public static String getSaasMqBrokerUser() {
        return INSTANCE.saasMqBrokerUser;
    }

    public static String getSaasMqBrokerPassword() {
        return INSTANCE.saasMqBrokerPassword;
    }

    public static String getMarketReviewTeamEmails() {
        return INSTANCE.marketReviewTeamEmails;
    }

    /**
     * @return the template storage type
     */
    public static String getDTemplateStorageType() {
        return INSTANCE.dtemplateStorageType;
    }

    /**
     * @return the content storage type
     */
    public static String getContentStorageTypeDTemplate() {
        return INSTANCE.contentStorageTypeDTemplate;
    }

    /**
     * @return the content storage type
     */
    public static String getContentStorageTypeDMapplet() {
        return INSTANCE.contentStorageTypeDTemplate;
    }

    /**
     * @return the content storage type
     */
    public static String getContentStorageTypeImage() {
        return INSTANCE.contentStorageTypeImage;
    }

    /**
     * @return the content data preview storage type
     */
    public static String getContentStorageTypeDataPreview() {
        return INSTANCE.contentStorageTypeDataPreview;
    }

    /**
     * @return the content agent file upload storage type
     */
    public static String getContentStorageTypeAgentFileUpload() {
        return INSTANCE.contentStorageTypeAgentFileUpload;
    }

    /**
     * @return the content MAV template storage type
     */
    public static String getContentStorageTypeMavTemplate() {
        return INSTANCE.contentStorageTypeMavTemplate;
    }

    /**
     * @return the refresh period of the system default config cache
     */
    public static int getSystemDefaultConfigUpdateTimeCacheRefreshPeriod() {
        return INSTANCE.sysDefCfgCacheRefreshPeriod;
    }


    public static boolean isEnableSysAgentPkgManagement() {
        return INSTANCE.enableFeatureSysAgentPkgMgmt;
    }


    /**
     * Returns the array held by the instance. Changes a caller makes to its elements are seen by
     * every other caller that reads this value.
     */
    public static String[] getApiRegistrationCodesArr() {
        return INSTANCE.apiRegistrationCodesArr;
    }

    /**
     * @return the agent proxy HTTP connection timeout
     */
    public static int getAgentProxyHttpConnectTimeout() {
        return INSTANCE.agentProxyHttpConnectTimeout;
    }

    /**
     * @return the agent proxy HTTP read timeout
     */
    public static int getAgentProxyHttpReadTimeout() {
        return INSTANCE.agentProxyHttpReadTimeout;
    }

    /**
     * @return the agent proxy HTTP maximum connections
     */
    public static int getAgentProxyHttpMaxConnections() {
        return INSTANCE.agentProxyHttpMaxConnections;
    }

    public static String getDefaultFileStorage() {
        return INSTANCE.defaultFileStorage;
    }

    public static int getBlobFileStorageChunkSize() {
        return INSTANCE.blobFileStorageChunkSize;
    }

    public static String getBlobFileStorageChunkPolicy() {
        return INSTANCE.blobFileStorageChunkPolicy;
    }

    public static boolean isRepoDssUseJsonModel() {
        return INSTANCE.repoDssUseJsonModel;
    }

    public static boolean isShowTaskStatusWarning() {
        return INSTANCE.showTaskStatusWarning;
    }

    public static boolean isQueryEndpointDetailsEnabled() {
        return INSTANCE.queryEndpointDetailsEnabled;
    }

    public static int getActivityLogBatchPurgeAttempts() {
        return INSTANCE.activityLogBatchPurgeAttempts;
    }

    public static int getPurgeScriptThreadPoolCoreSize() {
        return INSTANCE.purgeScriptThreadPoolCoreSize;
    }

    public static int getPurgeScriptThreadPoolSize() {
        return INSTANCE.purgeScriptThreadPoolSize;
    }
    
    public static int getPurgeScriptThreadPoolQueueSize() {
        return INSTANCE.purgeScriptThreadPoolQueueSize;
    }

    public static int getAgentMetricsCollectorThreadPoolSize() {
        return INSTANCE.agentMetricsCollectorThreadPoolSize;
    }

	public static int getAgentMetricsCollectorThreadPoolQueueSize() {
		return INSTANCE.agentMetricsCollectorThreadPoolQueueSize;
	}

	/**
	 * Returned as a long, unlike the other timeout-style settings, which are int.
	 */
	public static long getMigImportNoThroughputTimeout() {
		return INSTANCE.migImportNoThroughputTimeout;
	}

    public static int getOrgMigrationThreadPoolSize() {
        return INSTANCE.orgMigrationThreadPoolSize;
    }
    
    public static int getOrgMigrationThreadPoolQueueSize() { 
        return INSTANCE.orgMigrationThreadPoolQueueSize; 
    }
    
    public static int getOrgMigrationBulkUpdateSize() { 
        return INSTANCE.orgMigrationBulkUpdateSize;
    }
    
	public static int getOrgMigrationStatePurgeCutoffDays() {
		return INSTANCE.orgMigrationStatePurgeCutoffDays;
	}
    
    public static String getOrgMigErrorOutputFilePath() {
        return INSTANCE.orgMigErrorOutputFilePath;
    }
    
    public static int getOrgMigAuditLogsBatchSize() {
        return INSTANCE.orgMigAuditLogsBatchSize;
    }
    
    public static int getOrgMigLogsBatchSize() {
        return INSTANCE.orgMigLogsBatchSize;
    }

    public static int getOrgMigIicsActivityLogsMaxCountExported() {
        return INSTANCE.orgMigIicsActivityLogsMaxCountExported;
    }

    public static int getOrgMigIicsAuditLogsMaxCountExported() {
        return INSTANCE.orgMigIicsAuditLogsMaxCountExported;
    }

    public static String getCloudUIDevCookieDomain() {
        return INSTANCE.cloudUIDevCookieDomain;
    }

    public static boolean isDisableUserIdAuthForCallout() {
        return INSTANCE.disableUserIdAuthForCallout;
    }

    public static boolean isDisableIdempotentReceiver() {
        return INSTANCE.disableIdempotentReceiver;
    }

    public static boolean isDisableIdempotentReceiverPurge() {
        return INSTANCE.disableOperationStepPurge;
    }

    public static int getOperationStepPurgeBatchSize() {
        return INSTANCE.operationStepPurgeBatchSize;
    }

    public static int getOperationStepPurgeTimeWindow() {
        return INSTANCE.operationStepPurgeTimeWindow;
    }

    public static int getOperationStepPurgeMaxErrcount() {
        return INSTANCE.operationStepPurgeMaxErrcount;
    }

    public static int getOperationStepPurgeManagerSchedInterval() {
        return INSTANCE.operationStepPurgeManagerSchedInterval;
    }

    /**
     * Returned as a long even though it is a thread count. Callers passing it to int-based APIs
     * need a narrowing cast.
     */
    public static long getSchedulerQuartzNoOfThreads() {
        return INSTANCE.schedulerQuartzNoOfThreads;
    }

    /**
     * Value is in milliseconds, as the name states.
     */
    public static long getSchedulerQuartzMisfireThresholdInMillis() {
        return INSTANCE.schedulerQuartzMisfireThresholdInMillis;
    }

    public static String getDWS3StorageBucket() {
        return INSTANCE.dwS3StorageBucket;
    }

    public static boolean getAllowIcsPings() {
        return INSTANCE.allowIcsPings;
    }

    public static String getDwS3StorageAccessKeyId() {
        return INSTANCE.dwS3StorageAccessKeyId;
    }

    public static String getDwS3StorageAccessKeySecret() {
        return INSTANCE.dwS3StorageAccessKeySecret;
    }

    public static String getLogS3StorageRegion() {
        return INSTANCE.logS3StorageRegion;
    }

    public static String getLogS3StorageBucket() {
        return INSTANCE.logS3StorageBucket;
    }

    public static String getLogS3StorageAccessKeyId() {
        return INSTANCE.logS3StorageAccessKeyId;
    }

    public static String getLogS3StorageAccessKeySecret() {
        return INSTANCE.logS3StorageAccessKeySecret;
    }

    public static boolean isS3LogDisabled() {
        return INSTANCE.disableS3Log;
    }

    public static String getLogAzureStorageConnectionString() {
        return INSTANCE.logAzureStorageConnectionString;
    }

    public static String getLogAzureStorageBlobContainer() {
        return INSTANCE.logAzureStorageBlobContainer;
    }

    public static String getGCPServiceURL() {
        return INSTANCE.gcpServiceURL;
    }

    public static String getDeployment() {
        return INSTANCE.deployment;
    }

    public static boolean isDeploymentAzure() {
        // The match ignores case, so "azure" and "AZURE" both count. A null deployment returns
        // false, because equalsIgnoreCase treats a null argument as not equal.
        return DEPLOYMENT_TYPE.AZURE.getName().equalsIgnoreCase(INSTANCE.deployment);
    }

    public static boolean isDeploymentAWS() {
        // A null, empty or whitespace-only deployment value counts as AWS, so AWS is the default
        // when nothing is configured. Unlike the Azure and GCP checks, this one can be true when
        // the deployment value is missing.
        return StringUtils.isBlank(INSTANCE.deployment) || DEPLOYMENT_TYPE.AWS.getName().equalsIgnoreCase(INSTANCE.deployment);
    }

    public static boolean isDeploymentGCP() {
        // The match ignores case and is false for a null deployment. A blank deployment is treated
        // as AWS, not GCP.
        return DEPLOYMENT_TYPE.GCP.getName().equalsIgnoreCase(INSTANCE.deployment);
    }

    public static String getMarketPlaceCloudMallUrl() {
        return INSTANCE.marketPlaceCloudMallUrl;
    }

    // Util Methods

    /**
     * @param host
     * @param port
     * @return Agent Base URL
     */
    public static String getBaseUrl(String host, int port) {
        // MessageFormat would format a raw int with locale grouping, so port 8443 could come out
        // as "8,443" and break the URL. Converting with Integer.toString keeps it as plain digits.
        // The scheme comes from getAgentChannelProtocol, so every agent URL built below follows
        // the same protocol. A null host is formatted as the text "null" rather than failing.
        return MessageFormat.format("{0}://{1}:{2}", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getCatalogServiceUrl(String host, int port) {
        // Ends with a slash, so callers append relative resource names directly.
        return MessageFormat.format("{0}://{1}:{2}/rest/CatalogService/", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getDataServiceUrl(String host, int port) {
        return MessageFormat.format("{0}://{1}:{2}/rest/DataService/", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getMetadataServiceUrl(String host, int port) {
        return MessageFormat.format("{0}://{1}:{2}/rest/MetadataRead/", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getRestServiceUrl(String host, int port) {
        // No trailing slash, unlike the Catalog, Data and Metadata URLs. Callers that append a
        // segment must add the slash themselves.
        return MessageFormat.format("{0}://{1}:{2}/rest/r13", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getXRestServiceUrl(String host, int port) {
        // Same version segment as getRestServiceUrl but under a different web context, so the two
        // point at separate services on the same agent.
        return MessageFormat.format("{0}://{1}:{2}/saas-xmetadataread/rest/r13", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getUdtRestServiceUrl(String host, int port, String path) {
        // The path is inserted as given, with no encoding or slash handling. It should not start
        // with a slash, because the pattern already puts one before it.
        return MessageFormat.format("{0}://{1}:{2}/UDTNotationGenerator/{3}", getAgentChannelProtocol(), host, Integer.toString(port),  path);
    }

    public static String getSAPMappletServiceUrl(String host, int port, String path) {
        // As with the UDT URL, the path is inserted verbatim after a fixed slash and is not
        // encoded.
        return MessageFormat.format("{0}://{1}:{2}/SAPMappletService/{3}", getAgentChannelProtocol(), host, Integer.toString(port),  path);
    }

    public static String getSwaggerServiceUrl(String host, int port) {
        // Produces the same string as getBaseUrl for the same host and port.
        return MessageFormat.format("{0}://{1}:{2}", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static int getTunnelTimeout() {
        return INSTANCE.tunnelTimeout;
    }

    public static String getRestServiceUrlPlugins(String host, int port) {
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getRestServiceForConnect(String host, int port, String pluginId) {
        // pluginId is placed into the path verbatim. Characters that are not valid in a URL path
        // are not escaped.
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}/connect", getAgentChannelProtocol(), host, Integer.toString(port), pluginId);
    }

    public static String getRestServiceForDisconnect(String host, int port, String pluginId, String connectionId) {
        // pluginId and connectionId fill two consecutive path segments in that order, before
        // "disconnect". Swapping the arguments yields a different but still well-formed URL.
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}/{4}/disconnect", getAgentChannelProtocol(), host, Integer.toString(port), pluginId, connectionId);
    }

    public static String getRestServiceUrlPlugin(String host, int port, String pluginId) {
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}", getAgentChannelProtocol(), host, Integer.toString(port), pluginId);
    }

    public static String getRestServiceUrlConnectionAttributes(String host, int port, String pluginId) {
        return MessageFormat.format("{0}://{1}:{2}/rest/r13/plugins/{3}/connectionattributes", getAgentChannelProtocol(), host, Integer.toString(port), pluginId);
    }

    public static String getSOAPServiceUrlPlugins(String host, int port) {
        // The query string asks the agent for the WSDL of its plugin service rather than for a
        // REST resource.
        return MessageFormat.format("{0}://{1}:{2}/plugins?wsdl", getAgentChannelProtocol(), host, Integer.toString(port));
    }

    public static String getDesignerWebAppContext() {
        return INSTANCE.designerWebAppContext;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableAvsCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableAvsCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDmaskCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDmaskCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDnbCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDnbCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDqaCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDqaCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDrsCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDrsCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableDssCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableDssCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableMttCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableMttCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnablePcsCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnablePcsCheck;
    }

    public static boolean getSaasTaskScheduledExecutionPrivilegeEnableWorkflowCheck() {
        return INSTANCE.saasTaskScheduledExecutionPrivilegeEnableWorkflowCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableAvsCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableAvsCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDmaskCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDmaskCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDnbCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDnbCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDqaCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDqaCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDrsCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDrsCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableDssCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableDssCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableMttCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableMttCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnablePcsCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnablePcsCheck;
    }

    public static boolean getSaasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck() {
        return INSTANCE.saasTaskIcsUIExecutionPrivilegeEnableWorkflowCheck;
    }

    /**
     * Master switch for scheduled-execution privilege checks. The per-service flags above are
     * separate values and are not combined with it here.
     */
    public static boolean getSaasTaskEnableScheduledExecutionPrivilegeCheck() {
        return INSTANCE.saasTaskEnableScheduleExecutionPrivilegeCheck;
    }

    /**
     * Master switch for UI-triggered execution privilege checks. It is read independently of the
     * per-service flags.
     */
    public static boolean getSaasTaskEnableIcsUIExecutionPrivilegeCheck() {
        return INSTANCE.saasTaskEnableIcsUIExecutionPrivilegeCheck;
    }

    /**
     * Returned as stored. How an empty execute-as value is treated is left entirely to the caller.
     */
    public static boolean getSaasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin() {
        return INSTANCE.saasTaskScheduledExecutionInterpretEmptyExecuteAsAdmin;
    }

    public static boolean getSaasAcEnableScheduledSystemTasksPrivilegeChecking() {
        return INSTANCE.saasAcEnableScheduledSystemTasksPrivilegeChecking;
    }

    public static boolean getSaasTaskMttExecutionPrivilegeEnableMappingCheck() {
        return INSTANCE.saasTaskMttExecutionPrivilegeEnableMappingCheck;
    }

    public static int getCloudAgentAutoScaleDtmMaxDtmProcesses() {
        return INSTANCE.cloudAgentAutoScaleDtmMaxDtmProcesses;
    }

    public static int getCloudAgentAutoScaleMinimumNumberOfRunningAgents() {
        return INSTANCE.cloudAgentAutoScaleMinimumNumberOfRunningAgents;
    }

    public static String getServerlessAgentInfaDmzAccountNumber() {
        return INSTANCE.serverlessInfaDmzAccountNumber;
    }

    /**
     * Kept as a String rather than a number, so callers must parse it before doing arithmetic.
     */
    public static String getServerlessAgentMaxComputeUnits() {
        return INSTANCE.serverlessMaxComputeUnits;
    }

    /**
     * Kept as a String, so any numeric use needs parsing by the caller.
     */
    public static String getServerlessAgentExecutionTimeout() {
        return INSTANCE.serverlessExecutionTimeout;
    }

    public static String getServerlessLogScriptDir() {
        return INSTANCE.serverlessLogScriptDir;
    }

    public static String getServerlessCdiRunScuOptions() {
        return INSTANCE.serverlessCdiRunScuOptions;
    }

    /**
     * Returns the Set held by the instance. Whether callers may modify it depends on the Set
     * stored there.
     */
    public static Set<String> getServerlessCDISCUOptions() {
        return INSTANCE.serverlessCDISCUOptions;
    }

    /**
     * Kept as an int, while the matching options above are a String and a Set of Strings. Callers
     * comparing the default against the options must convert between the forms.
     */
    public static int getServerlessCdiRunScuDefault() {
        return INSTANCE.serverlessCdiRunScuDefault;
    }

    public static String getServerlessCdiExternalApplications() {
        return INSTANCE.serverlessCdiExternalApplications;
    }

    public static String getServerlessCdieRunScuOptions() {
        return INSTANCE.serverlessCdieRunScuOptions;
    }

    public static Set<String> getServerlessCDIESCUOptions() {
        return INSTANCE.serverlessCDIESCUOptions;
    }

    public static int getServerlessCdieRunScuDefault() {
        return INSTANCE.serverlessCdieRunScuDefault;
    }

    public static String getServerlessCdieExternalApplications() {
        return INSTANCE.serverlessCdieExternalApplications;
    }

    public static String getServerlessAgentImageUpgradeApplicationTypes() {
        return INSTANCE.serverlessAgentImageUpgradeApplicationTypes;
    }

    public static boolean isServerlessDevMode() {
        return INSTANCE.isServerlessDevMode;
    }

    public static String getServerlessDevAgentId() {
        return INSTANCE.serverlessDevAgentId;
    }
}
